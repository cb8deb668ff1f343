package pl.torvitec.core.configuration;

/**
 * Gathers all registered configuration providers into single object.
 */
public interface ConfigurationManager extends ConfigurationOrchestrator {
	
	/**
	 * Returns compound configuration representation 
	 * created by all {@link ConfigurationProvider}'s registered in this instance
	 */
	Configuration getConfiguration();
}
