/* Stand-in for the ad SDK, which no registry serves: only the members that app/ads/events calls. */
package app.ads.sdk;

import app.ads.sdk.logging.AdError;

/** An ad manager with no ad to load or show: each call does nothing. */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void loadAd() {
    }

    public void showAd() {
    }

    public void loadAdWithCallback(AdError error) {
    }

    public void dismissAd() {
    }

    public void pauseAd() {
    }

    public void prepareAdWithCallback(AdError error) {
    }

    public void clearAd() {
    }
}
