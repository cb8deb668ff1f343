/*
 * Keeps options declared with a "user" marker in step with Android's default SharedPreferences, so
 * users can edit them. enhance runs once: options already stored as preferences overwrite the
 * configuration, and the rest are seeded into preferences from the configuration. Afterwards each
 * preference change for a declared option is copied back into the configuration, and Torvitec is
 * told about the change. setContext must be called before enhance, and setTorvitec before any
 * preference change arrives.
 */
package pl.torvitec.core.configuration.enhancers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.enhancers.Enhancer;
import pl.torvitec.core.exceptions.InvalidConfigurationException;

/**
 * Configuration enhancer, that adds OnSharedPreferenceChangeListener, so user can change options
 *
 * @see Configuration
 */
public class UserConfigurationEnhancer implements Enhancer<Void, Configuration>,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * find() looks for the marker anywhere in the option string, and group 2 holds the type name.
     * "user(int)" gives "int", while a bare "user" gives null, which is treated as a string.
     */
    public static final Pattern USER_OPTION_PATTERN = Pattern.compile("user(\\(([^\\)]+)\\))?");
    private TorvitecConfiguration configuration;
    private Context context;
    private SharedPreferences preferences;
    private Torvitec torvitec;

    @Override
    public Void enhance(Configuration configuration) {
        // The cast means only a TorvitecConfiguration is accepted, because getOptions supplies the
        // per-key declarations that are checked against the marker.
        this.configuration = (TorvitecConfiguration) configuration;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Android keeps registered preference listeners weakly, so this enhancer must stay
        // referenced elsewhere to keep receiving changes.
        preferences.registerOnSharedPreferenceChangeListener(this);
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : this.configuration.getOptions().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // A stored preference wins over the configured value. Missing keys are queued on one
            // editor and written by the single apply() after the loop, which saves asynchronously.
            if (preferences.contains(key)) {
                user2config(key, value);
            } else {
                config2user(editor, key, value);
            }
        }
        editor.apply();
        return null;
    }

    /**
     * Reads the preference with the getter that matches the declared type, using the current
     * configuration value as the default, and stores its string form. For example, "user(boolean)"
     * reads getBoolean and stores "true" or "false".
     */
    protected void user2config(String key, String value) {
        if (value != null) {
            Matcher matcher = USER_OPTION_PATTERN.matcher(value);
            if (matcher.find()) {
                Object result = null;

                String valueType = matcher.group(2);
                if (TextUtils.isEmpty(valueType) || "string".equals(valueType)) {
                    result = preferences.getString(key, configuration.getString(key));
                } else if ("int".equals(valueType)) {
                    result = preferences.getInt(key, configuration.getInt(key));
                } else if ("boolean".equals(valueType)) {
                    result = preferences.getBoolean(key, configuration.getBoolean(key));
                } else if ("long".equals(valueType)) {
                    result = preferences.getLong(key, configuration.getLong(key));
                } else if ("float".equals(valueType)) {
                    result = preferences.getFloat(key, configuration.getFloat(key));
                } else {
                    // Any type other than string, int, boolean, long or float stops enhancement
                    // with an exception naming the key. The same rule applies in config2user.
                    throw new InvalidConfigurationException("Unknown type " + valueType +
                            " of user configuration for " + key);
                }

                if (result != null) {
                    configuration.setProperty(key, result.toString());
                }
            }
        }
    }

    /**
     * Mirrors user2config in the other direction, putting the configuration value into the editor
     * with the typed putter. The caller must apply the editor for the value to be saved.
     */
    protected void config2user(SharedPreferences.Editor editor, String key, String value) {
        if (value != null) {
            Matcher matcher = USER_OPTION_PATTERN.matcher(value);
            if (matcher.find()) {
                String valueType = matcher.group(2);
                if (TextUtils.isEmpty(valueType) || "string".equals(valueType)) {
                    editor.putString(key, configuration.getString(key));
                } else if ("int".equals(valueType)) {
                    editor.putInt(key, configuration.getInt(key));
                } else if ("boolean".equals(valueType)) {
                    editor.putBoolean(key, configuration.getBoolean(key));
                } else if ("long".equals(valueType)) {
                    editor.putLong(key, configuration.getLong(key));
                } else if ("float".equals(valueType)) {
                    editor.putFloat(key, configuration.getFloat(key));
                } else {
                    throw new InvalidConfigurationException("Unknown type " + valueType +
                            " of user configuration for " + key);
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only keys that are declared options are handled; changes to any other preference key are
        // ignored.
        String value = configuration.getOptions().get(key);

        if (value != null) {
            user2config(key, value);
            // setTorvitec must have been called before any preference changes.
            torvitec.handleConfigurationChanged();
        }
    }

    public void setTorvitec(Torvitec torvitec) {
        this.torvitec = torvitec;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
