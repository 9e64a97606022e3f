/* Stand-in for the ad mediation service's SDK, which no registry serves: only the members that ad/ calls. */
package mobile.ads.mediation.model;

/** The settings of one ad network in a mediation. */
public class AdNetwork {
}
