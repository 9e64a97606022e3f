/*
 * Routes load, show, dismiss, pause, prepare and clear requests to the shared AdManager instance
 * for the format fixed at construction. Every method checks that format first. For any other
 * format it only logs an internal error, so callers get no exception or return value telling them
 * the request was refused.
 */
package app.ads.events;

import app.ads.sdk.AdManager;
import app.ads.sdk.AdsSdk;
import app.ads.sdk.logging.AdError;
import app.ads.sdk.logging.Log;

// Forwards calls to the AdManager singleton; only interstitial ad units are supported.
class AdUnitDispatcher {
    /**
     * Compared with == against an enum constant; a null format takes the logging branch and logs
     * the word null.
     */
    private AdsSdk.AdFormat adUnit;

    public AdUnitDispatcher(AdsSdk.AdFormat adUnitType) {
        this.adUnit = adUnitType;
    }

    void loadAd() {
        if (adUnit == AdsSdk.AdFormat.INTERSTITIAL) {
            AdManager.getInstance().loadAd();
        } else {
            Log.INTERNAL.error("ad unit not supported - " + adUnit);
        }
    }

    void showAd() {
        if (adUnit == AdsSdk.AdFormat.INTERSTITIAL) {
            AdManager.getInstance().showAd();
        } else {
            Log.INTERNAL.error("ad unit not supported - " + adUnit);
        }
    }

    /**
     * The error argument goes to AdManager unchanged; this class never reads it, and
     * prepareAdWithCallback does the same.
     */
    void loadAdWithCallback(AdError error) {
        if (adUnit == AdsSdk.AdFormat.INTERSTITIAL) {
            AdManager.getInstance().loadAdWithCallback(error);
        } else {
            Log.INTERNAL.error("ad unit not supported - " + adUnit);
        }
    }

    void dismissAd() {
        if (adUnit == AdsSdk.AdFormat.INTERSTITIAL) {
            AdManager.getInstance().dismissAd();
        } else {
            Log.INTERNAL.error("ad unit not supported - " + adUnit);
        }
    }

    void pauseAd() {
        if (adUnit == AdsSdk.AdFormat.INTERSTITIAL) {
            AdManager.getInstance().pauseAd();
        } else {
            Log.INTERNAL.error("ad unit not supported - " + adUnit);
        }
    }

    void prepareAdWithCallback(AdError error) {
        if (adUnit == AdsSdk.AdFormat.INTERSTITIAL) {
            AdManager.getInstance().prepareAdWithCallback(error);
        } else {
            Log.INTERNAL.error("ad unit not supported - " + adUnit);
        }
    }

    void clearAd() {
        if (adUnit == AdsSdk.AdFormat.INTERSTITIAL) {
            AdManager.getInstance().clearAd();
        } else {
            Log.INTERNAL.error("ad unit not supported - " + adUnit);
        }
    }
}
