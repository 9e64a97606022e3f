/* Stand-in for the ad mediation service's SDK, which no registry serves: only the members that ad/ calls. */
package mobile.ads.mediation;

import ad.adapter.base.AdNetworkAdapter;
import mobile.ads.mediation.model.AdNetwork;

/** The installed network adapters: none are installed here, so no adapter is found. */
public class AdapterRepository {
    private static final AdapterRepository INSTANCE = new AdapterRepository();

    public static AdapterRepository getInstance() {
        return INSTANCE;
    }

    public AdNetworkAdapter getAdapter(AdNetwork settings, MediationSdk.AdFormat format) {
        return null;
    }
}
