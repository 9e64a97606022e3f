/*
 * Base for format-specific loaders that hold one network's settings and format. Subclasses decide
 * availability, loading and showing, and the base fetches the matching adapter from the shared
 * AdapterRepository.
 */
package ad.adapter.base;

import android.app.Activity;

import mobile.ads.mediation.AdapterRepository;
import ad.adapter.callback.FullAdListener;
import ad.adapter.result.AdData;
import mobile.ads.mediation.MediationSdk.AdFormat;
import mobile.ads.mediation.model.AdNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NetworkAdapterLoader<NetworkAdapter extends AdNetworkAdapter> {

    @NotNull
    private final AdNetwork settings;

    @NotNull
    private final AdFormat adFormat;

    public NetworkAdapterLoader(@NotNull AdFormat adFormat,
                                @NotNull AdNetwork settings) {
        this.adFormat = adFormat;
        this.settings = settings;
    }

    public abstract boolean isAvailable(@NotNull AdData adData);

    public abstract void load(@NotNull AdData adData, @NotNull FullAdListener listener);

    public abstract void show(@NotNull AdData adData,
                              @NotNull Activity activity,
                              @NotNull FullAdListener listener);

    /**
     * Looks up the adapter by the stored settings and format, and returns null when the repository
     * has none. The cast is unchecked, so an adapter of another type passes here and fails with
     * ClassCastException only where the caller uses it as NetworkAdapter.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public NetworkAdapter loadAdapter() {
        AdNetworkAdapter adapter = AdapterRepository.getInstance().getAdapter(settings, adFormat);
        if (adapter != null) {
            return (NetworkAdapter) adapter;
        }
        return null;
    }

}
