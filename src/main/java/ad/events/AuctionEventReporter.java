/*
 * Turns auction milestones into tracker events: the request, success and failure with duration,
 * and the requested or resulting waterfall string. In populateEventCodes these types have only
 * mediation codes, so they are sent only for the MEDIATION source.
 */
package ad.events;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AuctionEventReporter extends BaseEventReporter {

    public AuctionEventReporter(EventTracker eventTracker) {

        super(eventTracker);
    }

    public void reportAuctionFailed(long duration, int errorCode, String reason){
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("duration", duration);
        extraParams.put("errorCode", errorCode);
        // TextUtils.isEmpty is true for both null and "", so a blank reason is left out of the
        // params rather than sent empty.
        if(!TextUtils.isEmpty(reason)) {
            extraParams.put("reason", reason);
        }
        trackEventWithParams(EventType.AUCTION_FAILED, extraParams);
    }

    public void reportAuctionRequest(){
        trackEvent(EventType.AUCTION_REQUEST);
    }

    /**
     * Sends the waterfall under the generic key ext1, and the result method below does the same.
     */
    public void reportAuctionRequestWaterfall(String waterfall) {
        Map<String, Object> extraParams = new HashMap<>();
        extraParams.put("ext1", waterfall);
        trackEventWithParams(EventType.AUCTION_REQUEST_WATERFALL, extraParams);
    }

    public void reportAuctionResultWaterfall(String waterfall) {
        Map<String, Object> extraParams = new HashMap<>();
        extraParams.put("ext1", waterfall);
        trackEventWithParams(EventType.AUCTION_RESULT_WATERFALL, extraParams);
    }

    public void reportAuctionSuccess(long duration){
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("duration", duration);
        trackEventWithParams(EventType.AUCTION_SUCCESS, extraParams);
    }
}
