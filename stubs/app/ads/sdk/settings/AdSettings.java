/* Stand-in for the ad SDK, which no registry serves: only the members that app/ads/events calls. */
package app.ads.sdk.settings;

/** The settings of an ad unit: no ads are cached here. */
public class AdSettings {
    public int getCachedAdCount() {
        return 0;
    }
}
