/* Stand-in for the interstitial and banner ad SDK, which no registry serves: an ad service with no fill. */
package e.c.c.y1;

import e.c.c.v1.c_2;

/** Banner listener: loaded (p), load failed (a) and the banner's other events. */
public interface b {
    void p();

    void a(c_2 error);

    void o();

    void g();

    void i();

    void n();
}
