/*
 * Attaches configuration observers for an extension that carries ConfigurationObservers. The
 * extension itself is added when it is a ConfigurationObserver, and then an instance of each
 * listed class is added to the application's Configuration. Any listed class without an existing
 * instance is registered in the context builder and then fetched by its derived name.
 */
package pl.torvitec.core.internal.annotations.handlers;

import pl.torvitec.core.annotations.ConfigurationObservers;
import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationObserver;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.ReflectionUtils;

public class ConfigurationObserversHandler implements ExtensionAnnotation.Handler<ConfigurationObservers> {

	@Override
	public void handle(ConfigurationObservers observers, Extension extension, ContextBuilder contextBuilder,
					   TorvitecApplication application) {
		Configuration configuration = application.getConfiguration();

		// Fails before any observer is added, because without a Configuration there is nothing to
		// attach observers to.
		if (configuration == null) {
			throw new IllegalStateException("Configuration is null");
		}

		if (extension instanceof ConfigurationObserver) {
			configuration.addObserver((ConfigurationObserver) extension);
		}

		ConfigurationObserver observer;

		for (Class<?> clazz : observers.value()) {
			try {
				observer = (ConfigurationObserver) application.getInstance(clazz);
			} catch (InstanceNotFoundException e) {
				// The configObserver_ prefix keeps these names apart from the names the
				// lifecycle-callback handlers derive for the same class.
				String beanName = "configObserver_" + ReflectionUtils.camelCase(clazz.getSimpleName());
				contextBuilder.addInstance(beanName, clazz);
				observer = (ConfigurationObserver) application.getInstance(beanName);
			}

			configuration.addObserver(observer);
		}
	}
}
