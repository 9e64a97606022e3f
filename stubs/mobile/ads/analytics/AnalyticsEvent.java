/* Stand-in for the ad mediation service's SDK, which no registry serves: only the members that ad/ calls. */
package mobile.ads.analytics;

import org.json.JSONObject;

/** An event code with its parameters. */
public class AnalyticsEvent {
    private final int code;
    private final JSONObject params;

    public AnalyticsEvent(int code, JSONObject params) {
        this.code = code;
        this.params = params;
    }

    @Override
    public String toString() {
        return code + " " + params;
    }
}
