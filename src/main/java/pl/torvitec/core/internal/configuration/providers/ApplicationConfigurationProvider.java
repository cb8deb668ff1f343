/*
 * Wraps one configuration as a provider with a fixed priority of 100; its mode and update
 * propagation come from the interface, since this class does not override them.
 */
package pl.torvitec.core.internal.configuration.providers;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationProvider;

public class ApplicationConfigurationProvider implements ConfigurationProvider {

    private Configuration configuration;

    public ApplicationConfigurationProvider(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public int getPriority() {
        return 100;
    }

}
