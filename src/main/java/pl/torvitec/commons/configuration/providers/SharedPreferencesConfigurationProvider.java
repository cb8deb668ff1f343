/*
 * Wraps one named private SharedPreferences file in a SharedPreferencesConfiguration and reports
 * the priority and mode under which it is offered as a configuration provider. Both constructors
 * build that configuration once, and getConfiguration keeps returning the same instance. The
 * two-argument constructor leaves priority at 20 and mode at read-write. The four-argument one
 * takes both from its arguments.
 */
package pl.torvitec.commons.configuration.providers;

import android.content.Context;

import pl.torvitec.commons.internal.configuration.impl.SharedPreferencesConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationProvider;

/**
 * Configuration provider backed by the shared preferences of the given name.
 *
 * @see ConfigurationProvider
 */
public class SharedPreferencesConfigurationProvider implements ConfigurationProvider {

    protected int priority = 20;

    protected Mode mode = Mode.READ_WRITE;

    protected Configuration configuration;

    public SharedPreferencesConfigurationProvider(Context context, String sharedPreferencesName) {
        configuration = new SharedPreferencesConfiguration(
                context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE));
    }

    public SharedPreferencesConfigurationProvider(Context context, String sharedPreferencesName,
                                                  int priority, boolean readOnly) {
        this.priority = priority;
        // A true readOnly maps to READ_ONLY and false to READ_WRITE.
        this.mode = readOnly ? Mode.READ_ONLY : Mode.READ_WRITE;
        configuration = new SharedPreferencesConfiguration(
                context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE));
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public boolean shouldPropagateUpdates() {
        // Always false, whatever mode was chosen.
        return false;
    }

}
