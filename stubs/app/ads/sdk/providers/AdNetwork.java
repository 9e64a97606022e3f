/* Stand-in for the ad SDK, which no registry serves: only the members that app/ads/events calls. */
package app.ads.sdk.providers;

/** An ad network, known by its name. */
public class AdNetwork {
    private final String name;

    public AdNetwork(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
