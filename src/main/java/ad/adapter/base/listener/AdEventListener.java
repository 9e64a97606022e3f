/*
 * Declares the lifecycle callbacks of one ad, from load through show, click, open and close.
 * Failures carry a FillResult category, a code and an optional reason.
 */
package ad.adapter.base.listener;

import ad.adapter.result.FillResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdEventListener {

    void onLoaded();

    void onFailed(@NotNull FillResult fillResult, int errorCode, @Nullable String reason);

    void onError(int errorCode, @Nullable String reason);

    void onShown();

    void onAdClicked();

    void onAdClosed();

    void onAdOpened();
}
