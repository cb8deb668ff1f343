/*
 * Registers the Firebase Analytics consent components with the context builder and, once the
 * context is ready, starts listening for consent changes when the configuration sets
 * consentRequired. Each factory lambda fetches its dependencies by name, mostly through aliases
 * such as "analyticsConsentHelper" rather than the "default..." names, so the order of the
 * addInstance calls does not follow the order of dependencies. The consentRequired flag, read with
 * a default of false, gates both switching collection off and registering the listener.
 */
package pl.torvitec.firebase.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import pl.torvitec.core.annotations.ApplicationLifecycleCallbacks;
import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.firebase.analytics.callbacks.AnalyticsConsentApplicationLifecycleCallbacks;
import pl.torvitec.firebase.analytics.consent.AnalyticsConsentAlert;
import pl.torvitec.firebase.analytics.consent.AnalyticsConsentHelper;
import pl.torvitec.firebase.analytics.internal.annotations.handlers.AnalyticsConsentHandler;
import pl.torvitec.firebase.analytics.internal.consent.DefaultAnalyticsConsentHelper;
import pl.torvitec.firebase.analytics.internal.sharedpreferences.ConsentSharedPreferencesListener;

@Meta(name = "Firebase Analytics")
@ApplicationLifecycleCallbacks(AnalyticsConsentApplicationLifecycleCallbacks.class)
public class FirebaseAnalyticsExtension implements Extension {

    /**
     * Same string as the default preferenceKey of AnalyticsConsent.
     */
    public static final String DEFAULT_ANALYTICS_CONSENT_CONFIG_KEY = "analytics_consent";

    /**
     * Names of configuration entries; consentRequired and showConsentAlert are read as booleans
     * defaulting to false.
     */
    public static final String CONSENT_REQUIRED_CONFIG_KEY = "consentRequired";
    public static final String CONSENT_PREF_NAME_SHARED_PREFS_CONFIG_KEY = "firebaseAnalyticsSharedPreferencesKey";
    public static final String CONSENT_SHARED_PREFS_NAME_CONFIG_KEY = "firebaseAnalyticsSharedPreferencesName";
    public static final String SHOW_REQUEST_PERMISSION_ALERT_CONFIG_KEY = "showConsentAlert";

    @Override
    public void setup(ContextBuilder builder, Configuration configuration) {
        // Each withAlias gives the instance added just before it a second name; the lifecycle
        // callbacks entry gets no alias.
        builder.addInstance("defaultConsentSharedPreferencesListener", ConsentSharedPreferencesListener.class,
                factory -> new ConsentSharedPreferencesListener(
                        factory.getInstance("context"),
                        configuration,
                        factory.getInstance("firebaseAnalytics")
                ))
                .withAlias("consentSharedPreferencesListener")
                .addInstance("defaultAnalyticsConsentHandler", AnalyticsConsentHandler.class,
                        factory -> new AnalyticsConsentHandler(
                                factory.getInstance("context"),
                                configuration)
                )
                .withAlias("analyticsConsentHandler")
                .addInstance("analyticsConsentApplicationLifecycleCallbacks", AnalyticsConsentApplicationLifecycleCallbacks.class,
                        factory -> new AnalyticsConsentApplicationLifecycleCallbacks(
                                factory.getInstance("analyticsConsentAlert"),
                                factory.getInstance("analyticsConsentHelper")
                        )
                )
                .addInstance("defaultAnalyticsConsentAlert", AnalyticsConsentAlert.class,
                        factory -> new AnalyticsConsentAlert(factory.getInstance("analyticsConsentHelper"))
                )
                .withAlias("analyticsConsentAlert")
                .addInstance("defaultAnalyticsConsentHelper", DefaultAnalyticsConsentHelper.class,
                        factory -> new DefaultAnalyticsConsentHelper(factory.getInstance("context"), configuration)
                )
                .withAlias("analyticsConsentHelper")
                .addInstance("firebaseAnalytics", FirebaseAnalytics.class,
                        factory -> {
                            Context context = factory.getInstance("context");
                            AnalyticsConsentHelper consentHelper = factory.getInstance("analyticsConsentHelper");
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

                            // Collection is switched off only when consent is required and not yet
                            // given; otherwise the instance is returned unchanged, so this factory
                            // never switches collection on.
                            if (configuration.getBoolean(CONSENT_REQUIRED_CONFIG_KEY, false)) {
                                if (!consentHelper.isConsentGiven()) {
                                    firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                                }
                            }

                            return firebaseAnalytics;
                        }
                );
    }

    @Override
    public void onContextReady(InstanceFactory instanceFactory) {
        // The configuration comes from the instance factory here, not from the setup parameter.
        // Without consentRequired the listener is not looked up or registered.
        Configuration configuration = instanceFactory.getInstance("configuration");

        if (configuration.getBoolean(CONSENT_REQUIRED_CONFIG_KEY, false)) {
            ConsentSharedPreferencesListener consentSharedPreferencesListener = instanceFactory.getInstance("consentSharedPreferencesListener");
            consentSharedPreferencesListener.register();
        }
    }
}
