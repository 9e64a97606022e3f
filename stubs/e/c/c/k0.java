/* Stand-in for the interstitial and banner ad SDK, which no registry serves: an ad service with no fill. */
package e.c.c;

import android.app.Activity;

import e.c.c.v1.c_2;
import e.c.c.y1.p;

/** The SDK's entry point. It never has an ad: every load reports no fill. */
public class k0 {
    public enum a { INTERSTITIAL, BANNER }

    private static p interstitialListener;

    public static void k(Activity activity, String appKey, a adUnit) {
    }

    public static m0 c(Activity activity, e0 size) {
        return new m0(activity);
    }

    public static void v(m0 banner) {
        if (banner.listener != null) {
            banner.listener.a(noFill());
        }
    }

    public static void T(p listener) {
        interstitialListener = listener;
    }

    public static void F() {
        if (interstitialListener != null) {
            interstitialListener.h(noFill());
        }
    }

    public static boolean r() {
        return false;
    }

    public static void i0() {
        if (interstitialListener != null) {
            interstitialListener.b(noFill());
        }
    }

    public static void G(Activity activity) {
    }

    public static void H(Activity activity) {
    }

    private static c_2 noFill() {
        return new c_2(509, "No ads to show");
    }
}
