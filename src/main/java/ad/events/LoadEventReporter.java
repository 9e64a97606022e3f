/*
 * Reports load start, success, failure and no-fill with duration and error code. Start, success
 * and failure have codes for both sources, but no-fill has only a provider code, so it is dropped
 * under MEDIATION.
 */
package ad.events;

import java.util.HashMap;
import java.util.Map;

public class LoadEventReporter extends BaseEventReporter {

    public LoadEventReporter(EventTracker tracker) {
        super(tracker);
    }

    public void reportLoadFailed(long duration, int errorCode, String reason){
        Map<String,Object> extraParams= new HashMap<>();
        extraParams.put("duration", duration);
        extraParams.put("errorCode", errorCode);
        // reason is put even when null, unlike the auction reporter, which skips an empty one.
        extraParams.put("reason", reason);
        trackEventWithParams(EventType.LOAD_AD_FAILED, extraParams);
    }

    /**
     * Passes no params, and the tracker supplies the map.
     */
    public void reportLoadStarted(){
        trackEvent(EventType.LOAD_AD);
    }

    public void reportLoadNoFill(long duration, int errorCode){
        Map<String, Object> extraParams = new HashMap<>();
        extraParams.put("duration", duration);
        extraParams.put("errorCode", errorCode);
        trackEventWithParams(EventType.LOAD_AD_NO_FILL, extraParams);
    }

    public void reportLoadSuccess(long duration){
        Map<String, Object> extraParams = new HashMap<>();
        extraParams.put("duration", duration);
        trackEventWithParams(EventType.LOAD_AD_SUCCESS, extraParams);
    }
}
