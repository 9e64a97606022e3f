/* Stand-in for the interstitial and banner ad SDK, which no registry serves: an ad service with no fill. */
package e.c.c;

import android.app.Activity;
import android.widget.FrameLayout;

import e.c.c.y1.b;

/** The banner view: it stays empty. */
public class m0 extends FrameLayout {
    b listener;

    public m0(Activity activity) {
        super(activity);
    }

    public void setBannerListener(b listener) {
        this.listener = listener;
    }
}
