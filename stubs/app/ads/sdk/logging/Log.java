/* Stand-in for the ad SDK, which no registry serves: only the members that app/ads/events calls. */
package app.ads.sdk.logging;

public enum Log {
    INTERNAL;

    public void error(String message) {
        System.err.println(name() + ": " + message);
    }
}
