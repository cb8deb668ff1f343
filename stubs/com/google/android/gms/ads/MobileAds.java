/* Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): a plain stand-in that contacts
 * no ad server. initialize reports, on the main looper, one adapter (keyed by this class's name) as
 * READY; no ad is ever served afterwards. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus ready = () -> AdapterStatus.State.READY;
        Map<String, AdapterStatus> statusMap = Collections.singletonMap(MobileAds.class.getName(), ready);
        InitializationStatus status = () -> statusMap;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }
}
