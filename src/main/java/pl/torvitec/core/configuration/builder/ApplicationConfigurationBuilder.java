/*
 * Declares a fluent builder that both gathers configuration values and registers configuration
 * providers, since it extends both the orchestrator and the builder interfaces. Every adding or
 * setting method returns an ApplicationConfigurationBuilder, so calls can be chained before
 * build() yields the Configuration.
 */
package pl.torvitec.core.configuration.builder;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationOrchestrator;

/**
 * Application configuration builder, which also orchestrates configuration providers.
 */
public interface ApplicationConfigurationBuilder extends ConfigurationOrchestrator, ConfigurationBuilder {

	ApplicationConfigurationBuilder addConfiguration(Configuration configuration);
	
	/**
	 * Accepts another builder as well as a finished Configuration.
	 */
	ApplicationConfigurationBuilder addConfiguration(ConfigurationBuilder builder);

	/**
	 * Disable activity dependencies injection
	 */
	ApplicationConfigurationBuilder disableActivityDependenciesInjection();

	/**
	 * The typed setters match the Configuration setters but return the builder for chaining.
	 */
	ApplicationConfigurationBuilder setProperty(String key, Boolean value);
	
	ApplicationConfigurationBuilder setProperty(String key, Character value);
	
	ApplicationConfigurationBuilder setProperty(String key, Double value);
	
	ApplicationConfigurationBuilder setProperty(String key, Float value);
	
	ApplicationConfigurationBuilder setProperty(String key, Integer value);
	
	ApplicationConfigurationBuilder setProperty(String key, Long value);
	
	ApplicationConfigurationBuilder setProperty(String key, Short value);
	
	ApplicationConfigurationBuilder setProperty(String key, String value);
}
