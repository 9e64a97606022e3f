/* Stand-in for the ad mediation service's SDK, which no registry serves: only the members that ad/ calls. */
package mobile.ads.mediation.reporting;

import mobile.ads.analytics.AnalyticsEvent;

/** Has no reporting server to send to: it writes each event to standard output. */
public class RewardedEventSender implements EventSender {
    private static final RewardedEventSender INSTANCE = new RewardedEventSender();

    public static RewardedEventSender getInstance() {
        return INSTANCE;
    }

    @Override
    public void sendEvent(AnalyticsEvent event) {
        System.out.println("RewardedEventSender: " + event);
    }
}
