/* Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.nativead): a plain stand-in. No
 * instance is ever created here, since the AdLoader stand-in serves no ad. */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract void destroy();
}
