package ad.events;

import java.util.HashMap;
import java.util.Map;

public class AdEventReporter extends BaseEventReporter {

    public AdEventReporter(EventTracker eventTracker) {
        super(eventTracker);
    }


    /**
     * Report ad clicked
     * @param networkName placement where the ad was clicked
     */
    public void reportAdClicked(String networkName){
        // The network name is reported under the "placement" key, as in the other placement
        // methods here.
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("placement", networkName);
        trackEventWithParams(EventType.AD_CLICKED, extraParams);
    }

    /**
     * Report ad closed
     * @param networkName placement of the closed ad
     */
    public void reportAdClosed(String networkName) {
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("placement", networkName);
        trackEventWithParams(EventType.AD_CLOSED, extraParams);
    }

    /**
     * Report ad opened
     * @param networkName placement of the opened ad
     */
    public void reportAdOpened(String networkName) {
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("placement", networkName);
        trackEventWithParams(EventType.AD_OPENED, extraParams);
    }

    /**
     * Report placement capped
     * @param adUnitId the capped placement
     */
    public void reportPlacementCapped(String adUnitId) {
        // Here the ad unit id, not a network name, fills "placement".
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("placement", adUnitId);
        trackEventWithParams(EventType.PLACEMENT_CAPPED, extraParams);
    }

    /**
     * Report session capped
     */
    public void reportSessionCapped() {
        // Sends no parameters, so the tracker supplies an empty map. Only PROVIDER trackers have a
        // code for this event.
        trackEvent(EventType.SESSION_CAPPED);
    }

    /**
     * Report show ad
     * @param networkName placement of the shown ad
     */
    public void reportShowAd(String networkName){
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("placement", networkName);
        trackEventWithParams(EventType.SHOW_AD, extraParams);
    }

    /**
     * Report show ad failed
     * @param networkName placement of the ad that failed showing
     * @param errorCode error code
     * @param reason the reason why it failed
     */
    public void reportShowAdFailed(String networkName, int errorCode, String reason){
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("placement", networkName);
        // errorCode is boxed to Integer, and reason is put into the map even when null.
        extraParams.put("errorCode", errorCode);
        extraParams.put("reason", reason);
        trackEventWithParams(EventType.SHOW_AD_FAILED, extraParams);
    }

    /**
     * Report ad shown successfully
     * @param networkName placement of the shown ad
     */
    public void reportShowAdSuccess(String networkName){
        Map<String,Object> extraParams = new HashMap<>();
        extraParams.put("placement", networkName);
        trackEventWithParams(EventType.SHOW_AD_SUCCESS, extraParams);
    }
}
