package pl.torvitec.core.configuration.builder;

import pl.torvitec.core.configuration.Configuration;

/**
 * Represents configuration object builder
 */
public interface ConfigurationBuilder {

	/**
	 * Produces a Configuration from the values gathered so far.
	 */
	Configuration build();
}
