/*
 * Fluent setters that record the analytics consent settings as named configuration properties: the
 * SharedPreferences file name and key holding the consent flag, whether consent is required, and
 * whether the consent request is shown at launch. Each setter returns the builder so calls can be
 * chained, and the property names match the ones read by the consent handler, helper and listener.
 */
package pl.torvitec.firebase.analytics.configuration.builder;

import pl.torvitec.core.configuration.builder.impl.BaseConfigurationBuilder;

public class FirebaseAnalyticsConfigurationBuilder extends BaseConfigurationBuilder {

    public FirebaseAnalyticsConfigurationBuilder setAnalyticsConsentSharedPreferencesName(String name) {
        setProperty("firebaseAnalyticsSharedPreferencesName", name);
        return this;
    }

    public FirebaseAnalyticsConfigurationBuilder setAnalyticsConsentSharedPreferencesKey(String key) {
        setProperty("firebaseAnalyticsSharedPreferencesKey", key);
        return this;
    }

    public FirebaseAnalyticsConfigurationBuilder setConsentRequired() {
        setProperty("consentRequired", true);
        return this;
    }

    /**
     * Writes the same consentRequired property as setConsentRequired, so whichever of the two runs
     * last decides the value.
     */
    public FirebaseAnalyticsConfigurationBuilder setConsentOptional() {
        setProperty("consentRequired", false);
        return this;
    }

    public FirebaseAnalyticsConfigurationBuilder showConsentRequestAtLaunch() {
        setProperty("showConsentAlert", true);
        return this;
    }

    public FirebaseAnalyticsConfigurationBuilder hideConsentRequestAtLaunch() {
        setProperty("showConsentAlert", false);
        return this;
    }
}
