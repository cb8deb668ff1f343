/*
 * Keeps stored media in step with the "media.external.storage" preference. enhance registers this
 * object as a listener on the default shared preferences. Each later change of that key asks the
 * media helper to migrate files to the chosen location, and a failed migration writes the opposite
 * value back. setContext and setLocalMediaHelper must be called before enhance runs, and before
 * any change arrives.
 */
package pl.torvitec.media.configuration.enhancers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.enhancers.Enhancer;
import pl.torvitec.media.utils.LocalMediaHelper;

public class MediaLocationConfigurationEnhancer implements Enhancer<Void, Configuration>, SharedPreferences.OnSharedPreferenceChangeListener {

    private Context context;
    private LocalMediaHelper localMediaHelper;
    private SharedPreferences preferences;

    @Override
    public Void enhance(Configuration object) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
        return null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("media.external.storage".equals(key)) {
            boolean externalStorage = sharedPreferences.getBoolean("media.external.storage", false);
            // Writing the reverted value is itself a preference change, so this listener runs
            // again for the same key with the old value.
            if (!localMediaHelper.migrateMedia(externalStorage)) {
                // migration failed, revert the preference
                preferences.edit().putBoolean("media.external.storage", !externalStorage).apply();
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLocalMediaHelper(LocalMediaHelper localMediaHelper) {
        this.localMediaHelper = localMediaHelper;
    }
}
