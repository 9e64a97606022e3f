/*
 * Maps each EventType to a numeric code for the configured source and sends it, with params,
 * through a sender chosen by ad format. The reporters built in the constructor share this tracker
 * and call trackWithParams. That method looks up the code, drops the event when the code is
 * unsetValue, merges provider data into the params and wraps them in an AnalyticsEvent. init
 * builds the codes once, before any reporter exists.
 */
package ad.events;

import mobile.ads.analytics.AnalyticsEvent;
import mobile.ads.mediation.MediationSdk.AdFormat;
import mobile.ads.mediation.reporting.DefaultEventSender;
import mobile.ads.mediation.reporting.EventSender;
import mobile.ads.mediation.reporting.RewardedEventSender;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * EventTracker sets up necessary initialization for reporters and populate the map of EventType and EventCode
 *
 * If you want to add a new event, add it to the list in EventType, and add its EventCode pair in populateEventCodes
 */
public class EventTracker {

    /**
     * Public reporters that each hold this tracker, so callers reach events through them.
     */
    public InitEventReporter initReporter;
    public LoadEventReporter loadReporter;
    public AuctionEventReporter auctionReporter;
    public AdEventReporter adEventReporter;
    public TroubleshootEventReporter troubleshootReporter;

    private AdFormat adFormat;
    private SourceType sourceType;
    private EventSender sender;
    private EventDataProvider extraDataProvider;
    /**
     * Built by populateEventCodes; each entry holds a mediation code and a provider code, and
     * either may be unsetValue.
     */
    private Map<EventType, EventCode> eventCodes;
    /**
     * -1 marks a source that has no code for a type, and it is also what getEventCode returns when
     * nothing should be sent.
     */
    private final int unsetValue = -1;


    /**
     * Event codes of one event type for the mediation and the provider source
     */
    private class EventCode {

        private int providerCode;
        private int mediationCode;

        public EventCode(int mediationCode, int providerCode) {
            this.mediationCode = mediationCode;
            this.providerCode = providerCode;
        }

        /**
         * MEDIATION picks the mediation code, while PROVIDER and null both fall through to the
         * provider code, since MEDIATION.equals(null) is false.
         */
        int getCode(SourceType sourceType) {
            if (SourceType.MEDIATION.equals(sourceType)) {
                return mediationCode;
            } else {
                return providerCode;
            }
        }
    }


    /**
     * The sender and the code map must exist before the reporters are created, because reporters
     * call back into this tracker. A null adFormat throws in selectSender.
     */
    public EventTracker(AdFormat adFormat, SourceType sourceType, EventDataProvider extraDataProvider) {
        this.adFormat = adFormat;
        this.sourceType = sourceType;
        this.extraDataProvider = extraDataProvider;
        selectSender(adFormat);
        init();
        this.initReporter = new InitEventReporter(this);
        this.loadReporter = new LoadEventReporter(this);
        this.auctionReporter = new AuctionEventReporter(this);
        this.adEventReporter = new AdEventReporter(this);
        this.troubleshootReporter = new TroubleshootEventReporter(this);
    }

    private void selectSender(AdFormat adFormat) {
        // Rewarded video and offerwall go to the rewarded sender singleton, and every other
        // format, interstitial included, uses the default sender.
        if (adFormat.equals(AdFormat.REWARDED_VIDEO) || adFormat.equals(AdFormat.OFFERWALL)) {
            sender = RewardedEventSender.getInstance();
        } else {
            sender = DefaultEventSender.getInstance();
        }
    }

    /**
     * Returns a code only for interstitial, so any other format gives unsetValue. For a type with
     * no map entry, get returns null and the call throws inside the try; the trace is printed and
     * unsetValue is returned. Example: LOAD_AD gives 2001 under MEDIATION and 2002 under PROVIDER,
     * while SESSION_CAPPED under MEDIATION gives -1.
     */
    private int getEventCode(EventType eventType){
        try {
        if(AdFormat.INTERSTITIAL.equals(adFormat)) {
            return eventCodes.get(eventType).getCode(sourceType);
        }
    } catch (Exception e) {
            e.printStackTrace();
        }
        return unsetValue;
    }

    void init() {
        populateEventCodes();
    }

    protected void track(EventType eventType){
        trackWithParams(eventType, new HashMap<>());
    }

    protected void trackWithParams(EventType eventType, Map<String,Object> extraParams){
        int eventCode = getEventCode(eventType);
        // Unmapped types, non-interstitial formats and sources without a code all stop here
        // without sending.
        if(unsetValue == eventCode) {
            return; // do nothing
        }
        Map<String, Object> eventParams = extraParams;
        // BaseEventReporter.trackEvent passes null, so a map is made here before merging.
        if(null == extraParams) {
            eventParams = new HashMap<>();
        }
        // putAll writes into the caller's map after the reporter's own keys, so provider data wins
        // on a clash, e.g. a provider "reason" replaces the reporter's.
        if(null != extraDataProvider) {
            eventParams.putAll(extraDataProvider.getEventData(eventType));
        }
        // The JSONObject built from the params becomes the event body sent with the numeric code.
        AnalyticsEvent event = new AnalyticsEvent(eventCode, new JSONObject(eventParams));
        sender.sendEvent(event);
    }


    /**
     * Rebuilds the map from scratch. Each new EventType needs an entry here, given as (mediation
     * code, provider code), or it is never sent.
     */
    void populateEventCodes() {

        eventCodes = new HashMap<>();

        // Init start and end have only mediation codes, while init success and failure below have
        // only provider codes.
        eventCodes.put(EventType.INIT_STARTED, new EventCode(82312, unsetValue));
        eventCodes.put(EventType.INIT_ENDED, new EventCode(82313, unsetValue));
        eventCodes.put(EventType.SESSION_CAPPED, new EventCode(unsetValue, 2401));
        eventCodes.put(EventType.PLACEMENT_CAPPED, new EventCode(2400, unsetValue));
        eventCodes.put(EventType.AUCTION_REQUEST, new EventCode(2000, unsetValue));
        eventCodes.put(EventType.AUCTION_SUCCESS, new EventCode(2301, unsetValue));
        eventCodes.put(EventType.AUCTION_FAILED, new EventCode(2300, unsetValue));


        eventCodes.put(EventType.AUCTION_REQUEST_WATERFALL, new EventCode(2310, unsetValue));
        eventCodes.put(EventType.AUCTION_RESULT_WATERFALL, new EventCode(2311, unsetValue));

        eventCodes.put(EventType.INIT_SUCCESS, new EventCode(unsetValue, 2205));
        eventCodes.put(EventType.INIT_FAILED, new EventCode(unsetValue, 2206));
        eventCodes.put(EventType.SHOW_AD_SUCCESS, new EventCode(unsetValue, 2202));
        eventCodes.put(EventType.AD_OPENED, new EventCode(unsetValue, 2005));
        eventCodes.put(EventType.AD_CLOSED, new EventCode(unsetValue, 2204));
        eventCodes.put(EventType.AD_CLICKED, new EventCode(unsetValue, 2006));
        eventCodes.put(EventType.LOAD_AD, new EventCode(2001, 2002));
        eventCodes.put(EventType.LOAD_AD_SUCCESS, new EventCode(2004, 2003));
        eventCodes.put(EventType.LOAD_AD_FAILED, new EventCode(2110, 2200));
        eventCodes.put(EventType.LOAD_AD_NO_FILL, new EventCode(unsetValue, 2213));
        eventCodes.put(EventType.SHOW_AD, new EventCode(2100, 2201));
        eventCodes.put(EventType.SHOW_AD_FAILED, new EventCode(2111, 2203));

        // Troubleshoot types carry the same code for both sources, so they are sent whichever
        // source is set.
        eventCodes.put(EventType.TROUBLESHOOT_NETWORK_ADAPTER_NOT_AVAILABLE, new EventCode(82010, 82010));
        eventCodes.put(EventType.TROUBLESHOOT_AD_ADAPTER_NOT_AVAILABLE, new EventCode(82011, 82011));
        eventCodes.put(EventType.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING, new EventCode(82040, 82040));
        eventCodes.put(EventType.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS, new EventCode(82050, 82050));
        eventCodes.put(EventType.TROUBLESHOOT_UNEXPECTED_INIT_FAILED, new EventCode(82051, 82051));
        eventCodes.put(EventType.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS, new EventCode(82060, 82060));
        eventCodes.put(EventType.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED, new EventCode(82061, 82061));
        eventCodes.put(EventType.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS, new EventCode(82070, 82070));
        eventCodes.put(EventType.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED, new EventCode(82071, 82071));
        eventCodes.put(EventType.TROUBLESHOOT_INTERNAL_ERROR, new EventCode(82072, 82072));
        eventCodes.put(EventType.TROUBLESHOOT_ADAPTER_BRIDGE_INTERNAL_ERROR, new EventCode(88000, 88000));
        eventCodes.put(EventType.TROUBLESHOOT_ADAPTER_REPOSITORY_INTERNAL_ERROR, new EventCode(88001, 88001));
    }

    /**
     * Chooses which of the two codes in an EventCode is sent.
     */
    public enum SourceType {
        MEDIATION, PROVIDER
    }
}
