/* Stand-in for the ad mediation service's SDK, which no registry serves: only the members that ad/ calls. */
package mobile.ads.mediation.reporting;

import mobile.ads.analytics.AnalyticsEvent;

public interface EventSender {
    void sendEvent(AnalyticsEvent event);
}
