/* Stand-in for the interstitial and banner ad SDK, which no registry serves: an ad service with no fill. */
package e.c.c.y1;

import e.c.c.v1.c_2;

/** Interstitial listener: closed (j), load failed (h), show failed (b) and the other events. */
public interface p {
    void j();

    void h(c_2 error);

    void b(c_2 error);

    void p();

    void c();

    void k();

    void l();
}
