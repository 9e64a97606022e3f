/*
 * Gives no-op bodies for the availability, ready-state and network-list callbacks, so subclasses
 * override only the ones they need. It stays abstract because the AdNetworkAdapter methods are
 * still unimplemented.
 */
package ad.adapter;

import ad.adapter.base.AdNetworkAdapter;
import ad.adapter.base.ListCallback;
import ad.adapter.base.StateCallback;

import java.util.List;

public abstract class AdCallbackAdapter implements AdNetworkAdapter, ListCallback, StateCallback, AdStateListener {

    @Override
    public void onAvailabilityChanged(boolean available) {

    }

    @Override
    public void onStateChanged(boolean isAdReady) {
    }

    @Override
    public void onNetworksReady(String adUnitId, List<String> adapterNetworks) {

    }
}
