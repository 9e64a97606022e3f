package examples;

import ad.events.EventTracker;
import mobile.ads.mediation.MediationSdk.AdFormat;

/**
 * The README's ad event example: an interstitial tracker reports a load, and the event sender
 * stand-in prints the event's code and parameters as they were sent.
 */
public class AdEventExample {

    public static void main(String[] args) {
        EventTracker tracker = new EventTracker(AdFormat.INTERSTITIAL, EventTracker.SourceType.MEDIATION, null);
        tracker.loadReporter.reportLoadStarted();
        tracker.loadReporter.reportLoadSuccess(120);
    }
}
