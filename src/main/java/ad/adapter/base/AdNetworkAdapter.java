/*
 * Defines what each network adapter exposes: a network name that may be null, a non-null version,
 * and loadAd, which reports back through an optional ShowListener.
 */
package ad.adapter.base;

import android.content.Context;

import ad.adapter.callback.ShowListener;
import ad.adapter.result.AdData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdNetworkAdapter {

    @Nullable
    String getNetworkName();

    @NotNull
    String getAdapterVersion();

    void loadAd(@NotNull AdData adData,
                @NotNull Context context,
                @Nullable ShowListener showListener);
}
