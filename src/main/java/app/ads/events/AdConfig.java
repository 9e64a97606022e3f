/*
 * Holds the configuration of one ad unit: its format, title, id, adapter list, settings, priority,
 * enabled flag, retry limit and timeout. All values are set once in the constructor and only read
 * through getters, since no setters exist. Two methods derive answers: findAdapter looks up an
 * adapter by name, and hasCachedAds reads a count from the settings object.
 */
package app.ads.events;

import app.ads.sdk.AdsSdk;
import app.ads.sdk.settings.AdSettings;
import app.ads.sdk.providers.AdNetwork;

import java.util.List;

public class AdConfig {

    private AdsSdk.AdFormat adUnitType;
    private List<AdNetwork> adapters;
    private String title;
    private String id;
    private AdSettings settings;
    private int priority;
    private boolean enabled;
    private int maxRetries;
    private int timeout;

    /**
     * The adapters list is stored by reference, so later changes the caller makes to that list
     * show through getAdapters and findAdapter.
     */
    public AdConfig(AdsSdk.AdFormat adUnitType, String title, String id, List<AdNetwork> adapters, AdSettings settings, int priority, boolean enabled, int maxRetries, int timeout) {
        this.adUnitType = adUnitType;
        this.title = title;
        this.id = id;
        this.adapters = adapters;
        this.settings = settings;
        this.priority = priority;
        this.enabled = enabled;
        this.maxRetries = maxRetries;
        this.timeout = timeout;
    }

    public AdsSdk.AdFormat getAdUnitType() {
        return adUnitType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public AdSettings getSettings() {
        return settings;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPriority() {
        return priority;
    }

    public List<AdNetwork> getAdapters() {
        return adapters;
    }

    // Returns the adapter with the given name, or null if none matches.
    public AdNetwork findAdapter(String name) {
        // Scans in list order, so with duplicate names the first adapter wins; a null list, or an
        // adapter whose name is null, throws NullPointerException.
        for (AdNetwork adNetwork : adapters) {
            if (adNetwork.getName().equals(name)) {
                return adNetwork;
            }
        }

        return null;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getId() {
        return id;
    }


    /**
     * True only for a positive count, so both zero and a negative count mean no cached ads; a null
     * settings object throws NullPointerException here.
     */
    public boolean hasCachedAds() {
        return settings.getCachedAdCount() > 0;
    }
}
