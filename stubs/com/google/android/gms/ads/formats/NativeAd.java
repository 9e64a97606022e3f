/* Stand-in for the native ad SDK (Google Mobile Ads), an ad service that is not rebuilt here: only the members that SongAdapter calls. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Native ad assets. */
public class NativeAd {

    /** An image asset of an ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
