/*
 * Registers, during extension setup, a shared-preferences configuration handler under a default
 * name with a shorter alias, built from the instance named "context".
 */
package pl.torvitec.commons;

import android.content.Context;

import pl.torvitec.commons.internal.annotations.handlers.IncludeSharedPreferencesConfigurationHandler;
import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;

@Meta(
        name = "Torvitec Commons"
)
public class CommonsExtension implements Extension {
    @Override
    public void setup(ContextBuilder builder, Configuration configuration) {
        // The factory casts the "context" instance to an Android Context, so that instance must be
        // registered as one.
        builder.addInstance("defaultIncludeSharedPreferencesConfigurationHandler",
                IncludeSharedPreferencesConfigurationHandler.class,
                factory -> new IncludeSharedPreferencesConfigurationHandler((Context) factory.getInstance("context")))
                .withAlias("includeSharedPreferencesConfigurationHandler");
    }
}
