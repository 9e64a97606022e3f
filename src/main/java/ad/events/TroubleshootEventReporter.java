/*
 * Reports diagnostic conditions: missing adapters or settings, internal errors, and unexpected
 * init, auction and load results, each as its own troubleshoot event type. Most methods send a
 * single reason string. In populateEventCodes these types carry the same code for both sources.
 */
package ad.events;

import java.util.HashMap;
import java.util.Map;

public class TroubleshootEventReporter extends BaseEventReporter {
    public TroubleshootEventReporter(EventTracker eventTracker) {
        super(eventTracker);
    }

    /**
     * Each method builds a fresh single-entry map, so no params carry over between calls.
     */
    public void reportAdAdapterNotAvailable(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE,extraParams);
    }

    /**
     * Adapter bridge and repository failures are reported separately, with codes 88000 and 88001
     * for both sources.
     */
    public void reportBridgeInternalError(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR,extraParams);
    }

    public void reportRepositoryInternalError(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR,extraParams);
    }

    public void reportProviderSettingsMissing(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING,extraParams);
    }

    /**
     * The message goes under the same reason key the other methods use, so receivers read it the
     * same way.
     */
    public void reportInternalError(String message){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",message);
        trackEventWithParams(EventType.TROUBLESHOOT_INTERNAL_ERROR,extraParams);
    }

    public void reportNetworkAdapterNotAvailable(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE,extraParams);
    }

    /**
     * Unlike the other methods, this one sends a numeric errorCode and puts the text under ext1
     * instead of reason.
     */
    public void reportNotificationError(int errorCode, String errorMessage){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("errorCode",errorCode);
        extraParams.put("ext1",errorMessage);
        trackEventWithParams(EventType.TROUBLESHOOT_NOTIFICATION_ERROR,extraParams);
    }

    /**
     * Sends the same TROUBLESHOOT_PROVIDER_SETTINGS_MISSING type with the same single reason key
     * as reportProviderSettingsMissing, so both calls produce identical events for the same text.
     */
    public void reportProviderSettingsMissingDetail(String reason) {
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING,extraParams);
    }

    /**
     * The unexpected auction, init and load methods below each send one reason string under their
     * own event type. Their codes run from 82050 to 82071 for both sources.
     */
    public void reportUnexpectedAuctionFailed(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED,extraParams);
    }

    public void reportUnexpectedAuctionSuccess(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS,extraParams);
    }

    public void reportUnexpectedInitFailed(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_UNEXPECTED_INIT_FAILED,extraParams);
    }

    public void reportUnexpectedInitSuccess(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS,extraParams);
    }

    public void reportUnexpectedLoadFailed(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED,extraParams);
    }

    public void reportUnexpectedLoadSuccess(String reason){
        Map<String, Object> extraParams  = new HashMap<>();
        extraParams.put("reason",reason);
        trackEventWithParams(EventType.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS,extraParams);
    }
}
