package pl.torvitec.core;

import android.content.Context;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import java.io.IOException;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.ConfigurationBuilder;
import pl.torvitec.core.configuration.builders.context.ContextConfiguration;
import pl.torvitec.core.handlers.OnInstallHandler;
import pl.torvitec.core.handlers.OnUpdateHandler;

/**
 * Convenience class for creating torvitec configuration - every method returns itself to allow call multiple method in transparent way.
 * Last call should be {@link BaseConfigurationBuilder#build()} which return fully completed {@link Configuration}.
 */
public class BaseConfigurationBuilder implements ConfigurationBuilder {

    /**
     * Every call writes into this one object and build() returns it as is, so changes made through
     * the builder after build() also show in the returned configuration.
     */
    protected TorvitecConfiguration configuration;

    /**
     * Creates new instance of configuration builder
     */
    public BaseConfigurationBuilder() {
        configuration = new TorvitecConfiguration();
    }

    /**
     * Creates new instance of configuration builder based on specified raw resource.
     * Has same behavior like {@link Configuration#Configuration(Context, int)}
     *
     * @param context {@link Context} to use
     * @param resource resource properties
     */
    public BaseConfigurationBuilder(Context context, @RawRes int resource) {
        configuration = new TorvitecConfiguration(context, resource);
    }

    /**
     * Creates new instance of configuration builder based on specified properties file.
     * Has same behavior like {@link Configuration#Configuration(Context, String)}
     *
     * @param context {@link Context} to use
     * @param properties path to properties file
     *
     * @throws IOException an exception occurs during read properties
     */
    public BaseConfigurationBuilder(Context context, String properties) throws IOException {
        configuration = new TorvitecConfiguration(context, properties);
    }

    /**
     * Use existing {@link Configuration}. This configuration
     * will be used as start point in building configuration
     *
     * @param configuration {@link Configuration} to use
     *
     * @return instance of builder class
     */
    @Override
    public BaseConfigurationBuilder use(Configuration configuration) {
        // Replaces the current configuration, so settings made on this builder before this call
        // are dropped. Later calls write into the object passed here.
        this.configuration = (TorvitecConfiguration) configuration;
        return this;
    }

    /**
     * Adds existing {@link Configuration} to this configuration
     *
     * @param configuration {@link Configuration} to add
     *
     * @return instance of builder class
     */
    public BaseConfigurationBuilder add(Configuration configuration) {
        // Merges the entries of the given configuration into the current one instead of replacing
        // it.
        this.configuration.putAll(configuration);
        return this;
    }

    /**
     * Adds existing {@link ConfigurationBuilder} to this configuration
     *
     * @param configurationBuilder {@link ConfigurationBuilder} to add
     *
     * @return instance of builder class
     */
    public BaseConfigurationBuilder add(ConfigurationBuilder configurationBuilder) {
        // The other builder is built first, and its result is merged like add(Configuration).
        return add(configurationBuilder.build());
    }

    /**
     * Replaces any context configuration set before, so only the last call has effect.
     */
    public BaseConfigurationBuilder add(ContextConfiguration contextConfiguration) {
        this.configuration.setContextConfiguration(contextConfiguration);
        return this;
    }
    /**
     * Set development mode.
     * On every torvitec startup in this mode {@link pl.torvitec.core.managers.ContextManager} is asked to create all instances without laziness.
     * This mode is suitable for development because allows to make some modifications in configuration
     * on demand without any additional modifications on the code.
     * Only disable for production!. With devMode() method some additional costs of startup and performance could be introduced.
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder devMode() {
        configuration.setBoolean(Torvitec.CONFIG_DEV_MODE, true);
        return this;
    }

    /**
     * Set test mode.
     * This mode disables caching configuration and enables {@link BaseConfigurationBuilder#devMode()}
     * with all described effects that has been mentioned before.
     * This mode is suitable for unit testing because allows to reset start test in same way (with same settings).
     * This is very special case and should be enabled only in test class.
     * In most cases {@link BaseConfigurationBuilder#devMode()} is enough to prepare torvitec for unit testing
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder testMode() {
        configuration.setBoolean(Torvitec.CONFIG_TEST_MODE, true);
        return this;
    }


    /**
     * Sets configuration in way that only extensions specified by {@link BaseConfigurationBuilder#enableExtension(String)}
     * method will be enabled.
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder loadOnlySelectedExtensions() {
        // Shares its key with enableAllExtensions(), so whichever of the two is called last wins.
        configuration.setBoolean("extensions.load.selected", true);
        return this;
    }

    /**
     * Loads all extensions.
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder enableAllExtensions() {
        configuration.setBoolean("extensions.load.selected", false);
        return this;
    }

    /**
     * Enables specified (by code) extension to be loaded on startup.
     *
     * @param extension extension code to enable
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder enableExtension(String extension) {
        // The key is the prefix "extension.load." plus the code, matching
        // ExtensionLoader.EXT_LOAD_PREFIX. For code "db" the key is "extension.load.db". Both
        // strings must change together.
        configuration.setBoolean("extension.load." + extension, true);
        return this;
    }

    /**
     * Disables specified (by code) extension to be loaded on startup.
     *
     * @param extension extension code to disable
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder disableExtension(String extension) {
        configuration.setBoolean("extension.load." + extension, false);
        return this;
    }

    /**
     * Scan for extensions in application path.
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder scanForExtensions() {
        // loadExtension(Class) sets this same key to false, so call order decides whether scanning
        // happens.
        configuration.setBoolean("extensions.load.automatic", true);
        return this;
    }

    /**
     * Scan for instances declared with annotations.
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder scanForInstances() {
        configuration.setBoolean("instances.scan.annotations", true);
        return this;
    }

    /**
     * Register specified extension to be load.
     * Calling this method disable scanning of application path to search for extensions.
     *
     * @param loader class of {@link ExtensionLoader}
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder loadExtension(Class<? extends ExtensionLoader> loader) {
        // Registering a loader turns off automatic scanning. A later scanForExtensions() call
        // turns it back on.
        configuration.setBoolean("extensions.load.automatic", false);
        // Loaders are kept as one comma-separated list of class names.
        String loaders = configuration.getString("extensions.loaders");
        // No leading comma when nothing is stored yet. For example, a first call gives "a.B" and a
        // second gives "a.B,c.D". Registering the same class twice lists it twice.
        loaders = (!TextUtils.isEmpty(loaders) ? loaders + "," : "") + loader.getName();
        configuration.setString("extensions.loaders", loaders);
        return this;
    }


    /**
     * Set class of {@link OnInstallHandler} to be executed on application installation
     *
     * @param handler class of {@link OnInstallHandler}
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder appInstallHandler(Class<? extends OnInstallHandler> handler) {
        // Only the class name is stored. Torvitec loads it with Class.forName and creates it with
        // newInstance, so the class needs an accessible no-argument constructor.
        configuration.setProperty(Torvitec.CONFIG_ON_INSTALL_HANDLER, handler.getName());
        return this;
    }

    /**
     * Set class of {@link OnUpdateHandler} to be executed on application update
     *
     * @param handler class of {@link OnUpdateHandler}
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder appUpdateHandler(Class<? extends OnUpdateHandler> handler) {
        configuration.setProperty(Torvitec.CONFIG_ON_UPDATE_HANDLER, handler.getName());
        return this;
    }

    /**
     * Set integer property
     *
     * @param key   key of property
     * @param value integer value
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder set(String key, Integer value) {
        // The boxed overloads are chosen at compile time, so passing a bare null literal as the
        // value does not compile because it matches several overloads.
        configuration.setInt(key, value);
        return this;
    }

    /**
     * Set string property
     *
     * @param key   key of property
     * @param value string value
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder set(String key, String value) {
        configuration.setString(key, value);
        return this;
    }

    /**
     * Set boolean property
     *
     * @param key   key of property
     * @param value boolean value
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder set(String key, Boolean value) {
        configuration.setBoolean(key, value);
        return this;
    }

    /**
     * Set double property
     *
     * @param key   key of property
     * @param value double value
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder set(String key, Double value) {
        configuration.setDouble(key, value);
        return this;
    }

    /**
     * Set float property
     *
     * @param key   key of property
     * @param value float value
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder set(String key, Float value) {
        configuration.setFloat(key, value);
        return this;
    }

    /**
     * Set long property
     *
     * @param key   key of property
     * @param value long value
     *
     * @return instance of {@link BaseConfigurationBuilder}
     */
    public BaseConfigurationBuilder set(String key, Long value) {
        configuration.setLong(key, value);
        return this;
    }

    /**
     * Builds configuration from this builder
     *
     * @return builded configuration
     */
    @Override
    public Configuration build() {
        // Returns the same instance the builder has been changing, not a copy.
        return configuration;
    }
}
