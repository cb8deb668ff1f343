/* Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): a plain stand-in; with no ad
 * server, only onAdFailedToLoad is ever called (by AdLoader.loadAd). */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
