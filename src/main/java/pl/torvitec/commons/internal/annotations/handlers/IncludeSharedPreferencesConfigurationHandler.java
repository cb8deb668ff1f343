package pl.torvitec.commons.internal.annotations.handlers;

import android.content.Context;
import android.util.Log;

import pl.torvitec.commons.annotations.IncludeSharedPreferencesConfiguration;
import pl.torvitec.commons.configuration.providers.SharedPreferencesConfigurationProvider;
import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.configuration.ConfigurationManager;
import pl.torvitec.core.configuration.ConfigurationProvider;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.AndroidUtils;

/**
 * Handler that registers a configuration provider backed by shared preferences. The name of the
 * shared preferences can be defined in the {@link IncludeSharedPreferencesConfiguration}
 * annotation. If it's not defined, the application's default shared preferences name is used.
 *
 * @see ExtensionAnnotation.Handler
 */
public class IncludeSharedPreferencesConfigurationHandler
        implements ExtensionAnnotation.Handler<IncludeSharedPreferencesConfiguration> {

    /**
     * Must equal the annotation's value() default; only this exact string is replaced by the
     * application's default preferences name.
     */
    public static final String DEFAULT_NAME = "__DEFAULT__";

    /**
     * Application {@link Context}.
     */
    protected Context context;

    /**
     * @param context Application {@link Context} to be used to access shared preferences.
     */
    public IncludeSharedPreferencesConfigurationHandler(Context context) {
        this.context = context;
    }

    /**
     * Registers a {@link SharedPreferencesConfigurationProvider} in the application's
     * configuration manager, using the name, priority and mode from the annotation.
     *
     * @param annotation         The annotation to be handled.
     * @param extension          Extension instance, which is being processed.
     * @param contextBuilder     Context builder for the {@code extension}.
     * @param torvitecApplication Torvitec application object.
     */
    @Override
    public void handle(IncludeSharedPreferencesConfiguration annotation, Extension extension,
                       ContextBuilder contextBuilder, TorvitecApplication torvitecApplication) {
        ConfigurationManager configurationManager = torvitecApplication.getConfigurationManager();
        // Without a configuration manager there is nowhere to register, so the error is logged and
        // the annotation is skipped instead of throwing.
        if (configurationManager == null) {
            Log.e("ConfigurationProvider", "Failed to register SharedPreferencesConfigurationProvider");
            return;
        }

        String name = annotation.value();
        // Annotation members can never be null, so equals needs no null check; any other string,
        // including an empty one, is used as given.
        if (name.equals(DEFAULT_NAME)) {
            name = AndroidUtils.getDefaultSharedPreferencesName(context);
        }

        // A new provider is created for each handled annotation, carrying the annotation's
        // priority and read-only flag.
        ConfigurationProvider provider = new SharedPreferencesConfigurationProvider(context, name,
                annotation.priority(), annotation.readOnly());
        configurationManager.registerConfigurationProvider(provider);
    }

}
