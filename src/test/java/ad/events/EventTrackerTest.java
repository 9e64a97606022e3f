/*
 * Checks what EventTracker's reporters print to System.out. Before each case the test swaps in a
 * buffer, then triggers reports. It then searches the captured text for an event code followed by
 * its JSON parameters, or expects nothing at all.
 */
package ad.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import mobile.ads.mediation.MediationSdk.AdFormat;

/**
 * The ad unit reporters: each event goes to the sender with the code of the tracker's source and
 * its parameters, or is dropped where the table has no code.
 */
public class EventTrackerTest {
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void captureSender() {
        out = System.out;
        // Autoflush makes each printed line land in the buffer before the assertions read it.
        System.setOut(new PrintStream(sent, true));
    }

    @After
    public void restore() {
        // Puts the console back, or every later test would print into this test's buffer.
        System.setOut(out);
    }

    @Test
    public void interstitialLoadIsSentWithTheSourcesCodeAndParameters() {
        // Both trackers share the format and differ only by source, so the two expected codes
        // differ by source alone.
        EventTracker mediation = new EventTracker(AdFormat.INTERSTITIAL, EventTracker.SourceType.MEDIATION, null);
        EventTracker provider = new EventTracker(AdFormat.INTERSTITIAL, EventTracker.SourceType.PROVIDER, null);

        mediation.loadReporter.reportLoadStarted();
        provider.loadReporter.reportLoadSuccess(120);

        String text = sent.toString();
        // The captured text doubles as the failure message, so a failing run shows everything that
        // was printed.
        assertTrue(text, text.contains("2001 {}"));
        assertTrue(text, text.contains("2003 {\"duration\":120}"));
    }

    @Test
    public void eventsWithoutACodeForTheSourceOrFormatAreDropped() {
        new EventTracker(AdFormat.INTERSTITIAL, EventTracker.SourceType.MEDIATION, null).adEventReporter.reportSessionCapped();
        new EventTracker(AdFormat.INTERSTITIAL, EventTracker.SourceType.PROVIDER, null).auctionReporter.reportAuctionRequest();
        new EventTracker(AdFormat.BANNER, EventTracker.SourceType.PROVIDER, null).loadReporter.reportLoadStarted();
        new EventTracker(AdFormat.REWARDED_VIDEO, EventTracker.SourceType.MEDIATION, null).initReporter.reportInitStarted();

        // An empty buffer means none of the four calls printed anything, not even a blank line.
        assertEquals("", sent.toString());
    }

    @Test
    public void providerDataOverridesTheReportersKeys() {
        // The function receives the event type, which appears in the output as SHOW_AD_FAILED and
        // gives the expected placement string.
        EventTracker tracker = new EventTracker(AdFormat.INTERSTITIAL, EventTracker.SourceType.PROVIDER,
                type -> Collections.singletonMap("placement", "provider-" + type));

        tracker.adEventReporter.reportShowAdFailed("network", 3, null);

        String text = sent.toString();
        assertTrue(text, text.contains("2203 "));
        assertTrue(text, text.contains("\"placement\":\"provider-SHOW_AD_FAILED\""));
        assertTrue(text, text.contains("\"errorCode\":3"));
    }
}
