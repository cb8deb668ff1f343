package pl.torvitec.core.configuration;

import java.util.Collection;

/**
 * Keeps the registered provider layers; ConfigurationManager and ApplicationConfigurationBuilder
 * both extend this.
 */
public interface ConfigurationOrchestrator {
	
	/**
	 * Returns all registered {@link ConfigurationProvider}s
	 */
	Collection<ConfigurationProvider> getConfigurationProviders();
	
	/**
	 * Associate given provider with the service
	 */
	void registerConfigurationProvider(ConfigurationProvider provider);

	/**
	 * Remove given provider from the service
	 */
	void unregisterConfigurationProvider(ConfigurationProvider provider);
}
