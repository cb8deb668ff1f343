/* Stand-in for Google Mobile Ads' AdapterStatus (com.google.android.gms.ads.initialization): a plain
 * stand-in interface; see MobileAds. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    enum State {
        NOT_READY,
        READY
    }

    State getInitializationState();
}
