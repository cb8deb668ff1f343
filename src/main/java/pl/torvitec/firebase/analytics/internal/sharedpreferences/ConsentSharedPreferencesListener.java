/*
 * Keeps Firebase Analytics collection in step with the stored consent flag. Once register is
 * called, it watches the configured preferences file, and when the consent key changes it enables
 * or disables collection to match the new value. The file name and key are resolved with the same
 * properties and defaults as DefaultAnalyticsConsentHelper, so both work on the same entry.
 */
package pl.torvitec.firebase.analytics.internal.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.utils.AndroidUtils;

public class ConsentSharedPreferencesListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected SharedPreferences sharedPreferences;
    protected final String sharedPreferencesConsentKey;
    protected FirebaseAnalytics firebaseAnalytics;

    public ConsentSharedPreferencesListener(Context context, Configuration configuration, FirebaseAnalytics firebaseAnalytics) {
        String preferencesName = configuration.getString("firebaseAnalyticsSharedPreferencesName",
            AndroidUtils.getDefaultSharedPreferencesName(context));

        sharedPreferencesConsentKey = configuration.getString("firebaseAnalyticsSharedPreferencesKey", "analytics_consent");
        sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Only later changes are observed; the value already stored when this runs is not pushed to
     * Firebase Analytics.
     */
    public void register() {
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // key is null when the preferences are cleared
        if (sharedPreferencesConsentKey.equals(key)) {
            // A removed key reads as false here, which turns collection off.
            firebaseAnalytics.setAnalyticsCollectionEnabled(sharedPreferences.getBoolean(sharedPreferencesConsentKey, false));
        }
    }
}
