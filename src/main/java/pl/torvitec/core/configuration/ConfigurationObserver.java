package pl.torvitec.core.configuration;

import java.io.Serializable;

/**
 * This interface provides callback, that allows to listen to {@link Configuration} changes
 * 
 * @see Configuration#addObserver(ConfigurationObserver)
 */
@FunctionalInterface
public interface ConfigurationObserver {

	/**
	 * Receives the changed key together with its new value.
	 */
	void propertyChanged(String key, Serializable value);
}
