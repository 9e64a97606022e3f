/* Stand-in for the ad SDK, which no registry serves: only the members that app/ads/events calls. */
package app.ads.sdk;

public class AdsSdk {
    public enum AdFormat { INTERSTITIAL, BANNER, REWARDED_VIDEO, OFFERWALL }
}
