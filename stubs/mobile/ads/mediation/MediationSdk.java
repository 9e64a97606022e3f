/* Stand-in for the ad mediation service's SDK, which no registry serves: only the members that ad/ calls. */
package mobile.ads.mediation;

public class MediationSdk {
    public enum AdFormat { INTERSTITIAL, BANNER, REWARDED_VIDEO, OFFERWALL }
}
