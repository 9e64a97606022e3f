package ad.adapter.base;

import mobile.ads.mediation.model.AdNetwork;

/**
 * Class that holds an AdNetworkAdapter object and its associated AdNetwork object.
 */
public class AdapterHolder {

    /**
     * Package-private, so code in ad.adapter.base can replace either field after construction.
     */
    AdNetworkAdapter adapter;
    AdNetwork settings;

    public AdapterHolder(AdNetworkAdapter adapter, AdNetwork settings) {
        this.adapter = adapter;
        this.settings = settings;
    }

    public AdNetworkAdapter getAdapter() {
        return adapter;
    }

    public AdNetwork getSettings() {
        return settings;
    }

}
