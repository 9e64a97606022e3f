/*
 * Binds the loader base to the INTERSTITIAL format for adapter lookup, and requires adapters that
 * extend AdCallbackAdapter.
 */
package ad.adapter;

import ad.adapter.base.NetworkAdapterLoader;
import mobile.ads.mediation.MediationSdk.AdFormat;
import mobile.ads.mediation.model.AdNetwork;

public abstract class InterstitialAdLoader<NetworkAdapter extends AdCallbackAdapter>
        extends NetworkAdapterLoader<NetworkAdapter> {


    public InterstitialAdLoader(AdNetwork settings) {
        super(AdFormat.INTERSTITIAL, settings);
    }

}
