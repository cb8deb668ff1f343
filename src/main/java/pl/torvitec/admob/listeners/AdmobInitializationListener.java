/*
 * Callback that AdmobExtension invokes with the full SDK status and the Google adapter's entry
 * once initialization completes.
 */
package pl.torvitec.admob.listeners;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

public interface AdmobInitializationListener {
    void onInitializationComplete(InitializationStatus initializationStatus, AdapterStatus googleAdapterStatus);
}
