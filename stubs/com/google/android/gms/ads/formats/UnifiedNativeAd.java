/* Stand-in for the native ad SDK (Google Mobile Ads), an ad service that is not rebuilt here: only the members that SongAdapter calls. */
package com.google.android.gms.ads.formats;

/** A loaded native ad. The stand-in service never loads one, so nothing creates it. */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
