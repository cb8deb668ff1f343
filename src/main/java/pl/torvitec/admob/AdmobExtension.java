/*
 * Connects Google AdMob to the application framework. It sets the default ad view id, registers
 * the activity lifecycle callbacks together with a listener list that already holds them, and
 * starts the Mobile Ads SDK once the context is ready. When the SDK reports a status for its own
 * adapter, every listener in the aliased list is told. This is how the callbacks learn that their
 * queued ad requests may run.
 */
package pl.torvitec.admob;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.List;

import pl.torvitec.admob.callbacks.AdmobActivityLifecycleCallbacks;
import pl.torvitec.admob.listeners.AdmobInitializationListener;
import pl.torvitec.core.annotations.ActivityLifecycleCallbacks;
import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builder.ApplicationConfigurationBuilder;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;

/**
 * Google Admobs
 */
@ActivityLifecycleCallbacks(AdmobActivityLifecycleCallbacks.class)
@Meta(name = "Google Admob")
public class AdmobExtension implements Extension {

    /** Initialization listeners list key
     * It is a list of {@link AdmobInitializationListener} */
    public static final String ADMOB_INITIALIZATION_LISTENERS_LIST = "admobInitializationListenersList";
    /** Ad view id
     * It is a {@link Integer} */
    public static final String ADMOB_AD_VIEW_ID_CONFIG_KEY = "admobAdViewId";
    /** Is ad enable
     * It is a {@link Boolean} */
    public static final String ADMOB_LOAD_AD_CONFIG_KEY = "admobLoadAd";
    /** Keys written by the older pl.torvitec.admob.AdmobConfigurationBuilder */
    public static final String CONFIG_ADMOB_APP_ID = "admob.app.id";
    public static final String CONFIG_ADMOB_TEST_DEVICE_IDS = "admob.test.device.ids";
    public static final String CONFIG_ADMOB_TEST_EMULATOR = "admob.test.emulator";
    public static final String CONFIG_ADMOB_DISABLE_ADS_STRATEGY_NAME = "admob.disable.ads.strategy.name";

    @Override
    public void configure(final ApplicationConfigurationBuilder configurationBuilder) {
        // Uses the library's adView layout id as the default. The callbacks read this key with the
        // same id as their fallback.
        configurationBuilder.setProperty(ADMOB_AD_VIEW_ID_CONFIG_KEY, R.id.adView);
    }

    @Override
    public void setup(final ContextBuilder contextBuilder, final Configuration configuration) {
        // The list is registered under its own name and under the public alias. Its first entry is
        // the callbacks instance, referred to by name, so anything that resolves the alias gets a
        // list starting with it.
        contextBuilder.addInstance("admobActivityLifecycleCallbacks",
                        AdmobActivityLifecycleCallbacks.class,
                        factory -> new AdmobActivityLifecycleCallbacks(configuration))
                .addList("defaultAdmobInitializationListenersList", AdmobInitializationListener.class)
                .withAlias(ADMOB_INITIALIZATION_LISTENERS_LIST)
                .add("admobActivityLifecycleCallbacks");
    }

    @Override
    public void onContextReady(final InstanceFactory instanceFactory) {
        final Configuration configuration = instanceFactory.getInstance("configuration");
        // Ads are on unless this key is set to false. With no configuration at all, the SDK is
        // initialized.
        if (configuration.getBoolean(ADMOB_LOAD_AD_CONFIG_KEY, true)) {
            MobileAds.initialize(instanceFactory.getInstance("context"), initializationStatus -> {
                // Only the status entry keyed by the MobileAds class name is checked. If that
                // entry is missing, no listener is called and activities queued by the callbacks
                // stay queued.
                final AdapterStatus googleAdapterStatus = initializationStatus.getAdapterStatusMap().get(MobileAds.class.getName());
                if (googleAdapterStatus != null) {
                    Log.d("AdmobExtension", "Google Admob initialization status: " + googleAdapterStatus.getInitializationState());
                    // The list is resolved inside the completion callback, so the lookup happens
                    // only once the SDK reports back.
                    for (final AdmobInitializationListener initializationListener : instanceFactory.<List<AdmobInitializationListener>>getInstance(ADMOB_INITIALIZATION_LISTENERS_LIST)) {
                        initializationListener.onInitializationComplete(initializationStatus, googleAdapterStatus);
                    }
                }
            });
        }
    }

}
