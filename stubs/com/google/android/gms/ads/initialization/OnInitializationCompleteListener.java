/* Stand-in for Google Mobile Ads' OnInitializationCompleteListener (com.google.android.gms.ads.initialization):
 * a plain stand-in interface; see MobileAds. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
