/*
 * Declares the callbacks loadAd uses to signal readiness or a load error.
 */
package ad.adapter.callback;

import org.jetbrains.annotations.Nullable;

public interface ShowListener {

    void onReadyToShow();

    void onLoadError(int errorCode, @Nullable String errorMessage);
}
