/*
 * Collects properties and configuration providers for an application. Property and configuration
 * calls go to the inherited builder and come back cast to ApplicationConfigurationBuilder. That
 * way chained calls keep access to the application methods such as
 * disableActivityDependenciesInjection. Providers are kept in a separate set managed here.
 */
package pl.torvitec.core.internal.configuration.builder;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationProvider;
import pl.torvitec.core.configuration.builder.ApplicationConfigurationBuilder;
import pl.torvitec.core.configuration.builder.ConfigurationBuilder;
import pl.torvitec.core.configuration.builder.impl.BaseConfigurationBuilder;

public class DefaultConfigurationBuilder extends BaseConfigurationBuilder implements ApplicationConfigurationBuilder {

    /**
     * Key that disableActivityDependenciesInjection sets to the boolean true.
     */
    public static final String DISABLE_ACTIVITY_DEPENDENCIES_INJECTION = "context.disable.injection.activity";

    /**
     * A HashSet keeps no order and drops a provider equal to one already present.
     */
    protected Set<ConfigurationProvider> configurationProviders = new HashSet<>();

    @Override
    public void registerConfigurationProvider(ConfigurationProvider configurationProvider) {
        configurationProviders.add(configurationProvider);
    }

    @Override
    public void unregisterConfigurationProvider(ConfigurationProvider configurationProvider) {
        configurationProviders.remove(configurationProvider);
    }

    @Override
    public Collection<ConfigurationProvider> getConfigurationProviders() {
        // Returns the live set, not a copy.
        return configurationProviders;
    }

    @Override
    public ApplicationConfigurationBuilder disableActivityDependenciesInjection() {
        // The literal true autoboxes to Boolean, which selects the Boolean overload below.
        return setProperty(DISABLE_ACTIVITY_DEPENDENCIES_INJECTION, true);
    }

    @Override
    public ApplicationConfigurationBuilder addConfiguration(Configuration configuration) {
        // The cast holds only while the inherited method returns an
        // ApplicationConfigurationBuilder, such as this builder; otherwise it throws
        // ClassCastException. The same applies to every override below.
        return (ApplicationConfigurationBuilder) super.addConfiguration(configuration);
    }

    @Override
    public ApplicationConfigurationBuilder addConfiguration(ConfigurationBuilder configurationBuilder) {
        return (ApplicationConfigurationBuilder) super.addConfiguration(configurationBuilder);
    }

    @Override
    public ApplicationConfigurationBuilder setProperty(String propertyName, String value) {
        return (ApplicationConfigurationBuilder) super.setProperty(propertyName, value);
    }

    @Override
    public ApplicationConfigurationBuilder setProperty(String propertyName, Short value) {
        return (ApplicationConfigurationBuilder) super.setProperty(propertyName, value);
    }

    @Override
    public ApplicationConfigurationBuilder setProperty(String propertyName, Integer value) {
        return (ApplicationConfigurationBuilder) super.setProperty(propertyName, value);
    }

    @Override
    public ApplicationConfigurationBuilder setProperty(String propertyName, Long value) {
        return (ApplicationConfigurationBuilder) super.setProperty(propertyName, value);
    }

    @Override
    public ApplicationConfigurationBuilder setProperty(String propertyName, Float value) {
        return (ApplicationConfigurationBuilder) super.setProperty(propertyName, value);
    }

    @Override
    public ApplicationConfigurationBuilder setProperty(String propertyName, Double value) {
        return (ApplicationConfigurationBuilder) super.setProperty(propertyName, value);
    }

    @Override
    public ApplicationConfigurationBuilder setProperty(String propertyName, Boolean value) {
        return (ApplicationConfigurationBuilder) super.setProperty(propertyName, value);
    }

    @Override
    public ApplicationConfigurationBuilder setProperty(String propertyName, Character value) {
        return (ApplicationConfigurationBuilder) super.setProperty(propertyName, value);
    }

    /**
     * Made public here and narrowed to the application builder type, like the other overrides.
     */
    @Override
    public ApplicationConfigurationBuilder setPropertyInternal(String propertyName, Serializable value) {
        return (ApplicationConfigurationBuilder) super.setPropertyInternal(propertyName, value);
    }

}
