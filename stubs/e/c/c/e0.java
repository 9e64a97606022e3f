/* Stand-in for the interstitial and banner ad SDK, which no registry serves: an ad service with no fill. */
package e.c.c;

/** A banner size. */
public class e0 {
    public static final e0 n = new e0();
}
