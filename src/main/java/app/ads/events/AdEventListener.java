/*
 * Callbacks for an ad instance's lifecycle: load results with an error argument, a load result
 * with its delay, showing, clicks, dismissal, watched duration in milliseconds, and failure.
 */
package app.ads.events;

import app.ads.sdk.mediation.instances.AdInstance;
import app.ads.sdk.logging.AdError;

public interface AdEventListener {
    void onAdLoaded(AdError error, AdInstance instance);

    void onAdShown(AdInstance instance);

    void onAdClicked(AdInstance instance);

    void onAdDismissed(AdInstance instance);

    void onAdWatched(AdInstance instance, long adWatchDurationMs);

    void onAdFailed(AdInstance instance);

    void onAdLoadedAfterDelay(AdError error, AdInstance instance, long delay);
}
