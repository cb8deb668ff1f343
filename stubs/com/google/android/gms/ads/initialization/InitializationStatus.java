/* Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization): a
 * plain stand-in interface; see MobileAds. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
