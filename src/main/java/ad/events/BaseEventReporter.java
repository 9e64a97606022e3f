package ad.events;

import java.util.Map;

/**
 * Base class for Event Reporters, provides a way for Reporter classes to interact with a EventTracker
 */
abstract class BaseEventReporter {

    private final EventTracker tracker;
    public BaseEventReporter(EventTracker tracker) {
        this.tracker = tracker;
    }

    protected void trackEvent(EventType type){
        // Passes null; EventTracker.trackWithParams swaps it for an empty map before merging.
        trackEventWithParams(type, null);
    }

    protected void trackEventWithParams(EventType type, Map<String,Object> eventParams){
        tracker.trackWithParams(type, eventParams);
    }

}
