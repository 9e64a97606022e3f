package ad.events;

import java.util.HashMap;
import java.util.Map;

/**
 * INIT_STARTED and INIT_ENDED have only mediation codes, while INIT_SUCCESS and INIT_FAILED have
 * only provider codes, so each tracker sends half of these.
 */
public class InitEventReporter extends BaseEventReporter {

    public InitEventReporter(EventTracker tracker) {
        super(tracker);
    }

    /**
     * Report the end of initialization
     * @param duration execution time
     */
    public void reportInitEnded(long duration){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("duration",duration);
        trackEventWithParams(EventType.INIT_ENDED,extraParams);
    }

    /**
     * Init failed
     * @param errorCode error code
     * @param reason the error description
     */
    public void reportInitFailed(int errorCode, String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("errorCode",errorCode);
        // reason is put even when null.
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.INIT_FAILED,extraParams);
    }

    /**
     * The initialization is started
     */
    public void reportInitStarted(){
        trackEvent(EventType.INIT_STARTED);
    }

    /**
     * The ad is initialized successfully
     */
    public void reportInitSuccess(){
        trackEvent(EventType.INIT_SUCCESS);
    }
}
