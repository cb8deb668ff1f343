package pl.torvitec.core.extension;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builder.ApplicationConfigurationBuilder;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.ContextBuilder;

/**
 * Extension is an optional part of application (dependencies, activities, fragments, etc.).
 */
public interface Extension {

	/**
	 * This method is optional which can allow to you alter default application configuration. Called
	 * only once before instance initialization.
	 */
	default void configure(ApplicationConfigurationBuilder builder) {

	}

	/**
	 * <p>This method is called after the configuration is built, while the context is being set up.</p>
	 */
	default void setup(ContextBuilder contextBuilder, Configuration configuration) {

	}

	/**
	 * <p>This method is called once the context has been initialized.</p>
	 */
	default void onContextReady(InstanceFactory instanceFactory) {

	}
}
