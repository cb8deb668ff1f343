/*
 * Stores the consent flag as a boolean in a private SharedPreferences file. The file name and key
 * come from the configuration and default to the app's default preferences file and the key
 * analytics_consent.
 */
package pl.torvitec.firebase.analytics.internal.consent;

import android.content.Context;
import android.content.SharedPreferences;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.utils.AndroidUtils;
import pl.torvitec.firebase.analytics.consent.AnalyticsConsentHelper;

public class DefaultAnalyticsConsentHelper implements AnalyticsConsentHelper {
    protected SharedPreferences sharedPreferences;
    protected final String sharedPreferencesConsentKey;

    public DefaultAnalyticsConsentHelper(Context context, Configuration configuration) {
        String preferencesName = configuration.getString("firebaseAnalyticsSharedPreferencesName",
            AndroidUtils.getDefaultSharedPreferencesName(context));

        sharedPreferencesConsentKey = configuration.getString("firebaseAnalyticsSharedPreferencesKey", "analytics_consent");
        sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isConsentGiven() {
        // A missing key reads as false, so consent counts as not given until giveConsent has run.
        return sharedPreferences.getBoolean(sharedPreferencesConsentKey, false);
    }

    @Override
    public void giveConsent() {
        // apply writes to disk in the background but updates the in-memory value at once, so
        // isConsentGiven sees the change immediately and registered change listeners are notified.
        sharedPreferences.edit()
            .putBoolean(sharedPreferencesConsentKey, true)
            .apply();
    }

    @Override
    public void revokeConsent() {
        sharedPreferences.edit()
            .putBoolean(sharedPreferencesConsentKey, false)
            .apply();
    }
}
