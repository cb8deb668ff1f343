package pl.torvitec.core.internal;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationManager;
import pl.torvitec.core.configuration.builder.ApplicationConfigurationBuilder;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.extension.ExtensionManager;
import pl.torvitec.core.internal.configuration.DefaultConfigurationOrchestrator;
import pl.torvitec.core.internal.configuration.builder.DefaultConfigurationBuilder;
import pl.torvitec.core.internal.configuration.providers.ApplicationConfigurationProvider;
import pl.torvitec.core.internal.context.ContextManager;
import pl.torvitec.core.internal.context.builder.impl.DefaultContextBuilder;
import pl.torvitec.core.internal.context.impl.ApplicationContextManager;
import pl.torvitec.core.internal.extension.ExtensionsLoader;
import pl.torvitec.core.internal.extension.impl.DefaultExtensionManager;

/**
 * The class that is responsible for all process of initialization: loading extensions, building
 * the configuration and setting up the context.
 */
public class TorvitecCore {

	/**
	 * All four fields stay null until preInitialize fills them in order.
	 */
	protected ContextManager contextManager;
	protected ContextBuilder contextBuilder;
	protected ExtensionsLoader extensionsLoader;
	protected ConfigurationManager configurationManager;

	/**
	 * Tasks preformed in this method:<br>
	 * <ul>
	 * <li>Loading required extensions and all finite required extensions;</li>
	 * <li>Combining configuration from all extensions and configuration providers in application;</li>
	 * <li>Building default implementation of a context and setup of an extensions;</li>
	 * </ul>
	 *
	 * @param context          An android context that will be added to application instances.
	 * @param extensionClasses Extensions that will be loaded to context.
	 */
	@SafeVarargs
	public final void preInitialize(Context context, Class<? extends Extension>... extensionClasses) {
		// Order matters: loading sets extensionsLoader, configuring builds configurationManager,
		// initContextManager needs both, and setupExtensions needs contextBuilder. Any other order
		// throws IllegalStateException.
		Collection<ExtensionManager.ExtensionInfo> extensions = loadExtensions(extensionClasses);

		configureExtensions(extensions);
		initContextManager(context);
		setupExtensions(extensions);
	}

	/**
	 * Tasks preformed in this method:<br>
	 * <ul>
	 * <li>Loading required extensions and all finite required extensions;</li>
	 * <li>Combining configuration from all extensions and configuration providers in application;</li>
	 * <li>Building default implementation of a context and setup of an extensions;</li>
	 * </ul>
	 *
	 * @param context   An android context that will be added to application instances.
	 * @param extension Extension that will be loaded to context.
	 */
	public void preInitialize(Context context, Extension extension) {
		Collection<ExtensionManager.ExtensionInfo> extensions = loadExtensions(extension);

		configureExtensions(extensions);
		initContextManager(context);
		setupExtensions(extensions);
	}

	@SafeVarargs
	public final void initialize(Context context, Class<? extends Extension>... extensionClasses) {
		// Kept separate from postInitialize so callers can register more instances on the context
		// builder before the context is initialized.
		preInitialize(context, extensionClasses);
		postInitialize();
	}

	public void initialize(Context context, Extension extension) {
		preInitialize(context, extension);
		postInitialize();
	}

	/**
	 * This is initialize method that need to be called on end time of context initialization
	 */
	public void postInitialize() {
		// The context must be initialized before extensions are told it is ready.
		afterContextSetup();
		notifyExtensionsContextReady();
	}

	public ContextBuilder getContextBuilder() {
		return contextBuilder;
	}

	public ContextManager getContextManager() {
		return contextManager;
	}

	public ExtensionsLoader getExtensionsLoader() {
		return extensionsLoader;
	}

	public ConfigurationManager getConfigurationManager() {
		return configurationManager;
	}

	public Configuration getConfiguration() {
		// Null until configureExtensions has run.
		return configurationManager != null ? configurationManager.getConfiguration() : null;
	}

	protected Collection<ExtensionManager.ExtensionInfo> loadExtensions(Class<? extends Extension>[] extensionClasses) {
		// Every load replaces the loader, so a second preInitialize drops the extensions loaded
		// before.
		extensionsLoader = new DefaultExtensionManager();
		return extensionsLoader.loadExtensions(extensionClasses);
	}

	protected Collection<ExtensionManager.ExtensionInfo> loadExtensions(Extension extension) {
		extensionsLoader = new DefaultExtensionManager();
		return extensionsLoader.loadExtensions(extension);
	}

	protected void configureExtensions(Collection<ExtensionManager.ExtensionInfo> extensions) {
		// All extensions share one builder and run in collection order, so later extensions see
		// and may override earlier changes. The configuration is built only after every extension
		// has run.
		DefaultConfigurationBuilder configurationBuilder = new DefaultConfigurationBuilder();

		for (ExtensionManager.ExtensionInfo extension : extensions) {
			extension.getExtensionInstance().configure(configurationBuilder);
		}

		buildConfigurationManager(configurationBuilder);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	protected void buildConfigurationManager(ApplicationConfigurationBuilder configurationBuilder) {
		// The HashSet drops duplicate providers, and its iteration order is not the order the
		// providers were added.
		Collection providers = new HashSet<>(configurationBuilder.getConfigurationProviders());
		// The values set directly on the builder become one more provider beside the collected
		// ones.
		providers.add(new ApplicationConfigurationProvider(configurationBuilder.build()));
		configurationManager = new DefaultConfigurationOrchestrator(providers);
	}

	protected void initContextManager(Context context) {
		if (extensionsLoader == null) {
			throw new IllegalStateException("Extensions Loader is not initialized");
		}

		Configuration configuration = getConfiguration();

		if (configuration == null) {
			throw new IllegalStateException("Configuration is not initialized");
		}

		// The configuration must exist here because the context manager is built from it.
		contextManager = new ApplicationContextManager(configuration);
		contextBuilder = new DefaultContextBuilder(contextManager);
		// These names let instances in the context look up the loader, the configuration and the
		// Android context.
		contextManager.addObject("extensionManager", extensionsLoader);
		contextManager.addObject("configuration", getConfiguration());
		contextManager.addObject("context", context);
	}

	protected void setupExtensions(Collection<ExtensionManager.ExtensionInfo> extensions) {
		if (contextBuilder == null) {
			throw new IllegalStateException("Context Builder is not initialized");
		}

		Configuration configuration = getConfiguration();

		if (configuration == null) {
			throw new IllegalStateException("Configuration is not initialized");
		}

		// Goes through the list returned by loading, not the loader's own list.
		for (ExtensionManager.ExtensionInfo extension : extensions) {
			extension.getExtensionInstance().setup(contextBuilder, configuration);
		}
	}

	protected void afterContextSetup() {
		if (contextManager == null) {
			throw new IllegalStateException("Context Manager is not initialized");
		}

		contextManager.initialize(false);
	}

	protected void notifyExtensionsContextReady() {
		if (extensionsLoader == null) {
			throw new IllegalStateException("Extensions loader is not initialized");
		}

		if (contextManager == null) {
			throw new IllegalStateException("Context Manager is not initialized");
		}

		for (ExtensionManager.ExtensionInfo extension : extensionsLoader.getLoadedExtensions()) {
			// The context manager is passed as the InstanceFactory extensions use to fetch
			// instances.
			extension.getExtensionInstance().onContextReady(contextManager);
		}
	}
}
