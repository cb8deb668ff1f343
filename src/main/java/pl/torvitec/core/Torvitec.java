package pl.torvitec.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.enhancers.Enhancer;
import pl.torvitec.core.exceptions.TorvitecRuntimeException;
import pl.torvitec.core.handlers.OnInstallHandler;
import pl.torvitec.core.handlers.OnUpdateHandler;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.logger.Logger;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.core.managers.ExtensionManager;
import pl.torvitec.core.managers.impl.DefaultContextManager;
import pl.torvitec.core.managers.impl.DefaultExtensionManager;
import pl.torvitec.core.utils.Utilities;

/**
 * This class is main class in processing the configuration.
 * At first start with this class should call {@link Torvitec#create(Context, Integer)} or {@link Torvitec#create(Context)} method
 * for creating ONLY ONE instance of Torvitec.
 * Then whenever is needed if configuration is created get it with {@link Torvitec#getDefault()} method.
 * To create more instances of Torvitec use {@link Torvitec#createNewInstance(Context, Integer)} and {@link Torvitec#createNewInstance(Context, String)} methods
 */
public class Torvitec {

    private static final String TAG = "TorvitecCore";


    private static final String CORE_VERSION = "1.1.190726-SNAPSHOT";

    /**
     * Name of preferences field holding time of first install
     */
    public static final String PREFS_FIRST_INSTALL = "_app_first_install";
    /**
     * Name of preferences field holding current version code
     */
    public static final String PREFS_CURRENT_VERSION = "_app_current_version";
    /**
     * Development mode configuration property name
     *
     * @see BaseConfigurationBuilder#testMode()
     * @see BaseConfigurationBuilder#devMode()
     */
    public static final String CONFIG_DEV_MODE = "dev.mode";
    /**
     * Test mode configuration property name
     *
     * @see BaseConfigurationBuilder#testMode()
     * @see BaseConfigurationBuilder#devMode()
     */
    public static final String CONFIG_TEST_MODE = "test.mode";
    /**
     * Application on install handler configuration property name
     *
     * @see BaseConfigurationBuilder#appInstallHandler(Class)
     */
    public static final String CONFIG_ON_INSTALL_HANDLER = "app.handler.install";
    /**
     * Application on update handler configuration property name
     *
     * @see BaseConfigurationBuilder#appUpdateHandler(Class)
     */
    public static final String CONFIG_ON_UPDATE_HANDLER = "app.handler.update";

    /**
     * Application name configuration property name
     */
    public static final String CONFIG_APP_NAME = "app.name";
    /**
     * Default instance of Torvitec
     */
    private static Torvitec instance;

    /**
     * Lives in the same package-named preferences file as the install and version markers.
     */
    private static final String PREFS_CONFIG_SERIALIZED = "_configuration_serialized";

    private boolean firstInstall;
    private boolean updated;
    private int oldAppVersion;
    private int newAppVersion;

    private Context context;
    private TorvitecConfiguration configuration;
    private ContextManager contextManager;
    private ExtensionManager extensionManager;
    private boolean isDefault;

    /**
     * Get existing default instance of torvitec
     *
     * @return instance of Torvitec class
     *
     * @throws TorvitecRuntimeException when default instance was not created
     */
    public static Torvitec getDefault() {
        if (instance == null) {
            throw new TorvitecRuntimeException("Torvitec is not initialized");
        }
        return instance;
    }

    /**
     * Create default instance of torvitec based on some raw resource.
     *
     * @param context  {@link Context} to create instance
     * @param resource torvitec module resource
     *
     * @return default instance of torvitec
     */
    public static synchronized Torvitec create(Context context, @Nullable @RawRes Integer resource) {
        // Only the first call creates the instance. Later calls return it and ignore their own
        // arguments.
        if (instance == null) {
            instance = new Torvitec(context, resource, true);
        }
        return instance;
    }

    /**
     * Create default instance of torvitec with default settings.
     *
     * @param context {@link Context} to create instance
     *
     * @return default instance of torvitec
     */
    public static synchronized Torvitec create(Context context) {
        if (instance == null) {
            // The cast picks the String constructor. A null path falls back to the cached or a new
            // configuration.
            instance = new Torvitec(context, (String) null, true);
        }
        return instance;
    }

    /**
     * Create default instance of torvitec based on properties specified by path.
     *
     * @param context {@link Context} to create instance
     * @param path    to properties files
     *
     * @return default instance of torvitec
     */
    public static synchronized Torvitec create(Context context, String path) {
        if (instance == null) {
            instance = new Torvitec(context, path, true);
        }
        return instance;
    }

    /**
     * Create default instance with existing torvitec configuration.
     *
     * @param context       {@link Context} to create instance
     * @param configuration torvitec configuration
     *
     * @return default instance of torvitec
     */
    public static synchronized Torvitec create(Context context, Configuration configuration) {
        if (instance == null) {
            instance = new Torvitec(context, configuration, true);
        }
        return instance;
    }

    /**
     * Destroy existing default torvitec instance.
     * After this operation single torvitec instance won't be available to use {@link #getDefault()} method.
     * It is useful in test methods when torvitec should has been initialized every time in same way.
     */
    public static synchronized void destroy() {
        // Extensions are destroyed before the reference is cleared. Instances from
        // createNewInstance are not affected.
        if (instance != null && instance.extensionManager != null) {
            instance.extensionManager.destroyExtensions();
        }
        instance = null;
        System.gc();
    }

    /**
     * Create {@link Torvitec} instance using raw resource.
     *
     * @param context  {@link Context} to create instance
     * @param resource torvitec module resource
     *
     * @see Torvitec#create(Context, Integer)
     */
    public static Torvitec createNewInstance(Context context, @Nullable @RawRes Integer resource) {
        // The result is not kept as the default. It never reads or writes the cached
        // configuration, but outside test mode it still runs install and update detection against
        // the shared preferences. Whichever instance starts first after an update records the new
        // version.
        return new Torvitec(context, resource, false);
    }

    /**
     * Create {@link Torvitec} instance using properties files
     *
     * @param context {@link Context} to create instance
     * @param path    to properties files
     *
     * @see Torvitec#create(Context, String)
     */
    public static Torvitec createNewInstance(Context context, String path) {
        return new Torvitec(context, path, false);
    }


    private Torvitec(Context context, @Nullable @RawRes Integer resource, boolean isDefault) {
        Configuration configuration;
        if (resource != null) {
            configuration = new TorvitecConfiguration(context, resource);
        } else {
            configuration = null;
        }
        // Must come first, because setupConfiguration reads context and isDefault, and setupTorvitec
        // needs the configuration in place.
        initializeTorvitecInstance(context, isDefault);
        setupConfiguration(configuration);
        setupTorvitec();
    }


    private Torvitec(Context context, String path, boolean isDefault) {
        Configuration configuration;
        if (path != null) {
            try {
                configuration = new TorvitecConfiguration(context, path);
            } catch (IOException e) {
                configuration = null;
                Log.e(TAG, "Can not find configuration");
            }
        } else {
            configuration = null;
        }
        initializeTorvitecInstance(context, isDefault);
        setupConfiguration(configuration);
        setupTorvitec();
    }

    /**
     * A null configuration here also falls back to recovery or a new configuration.
     */
    private Torvitec(Context context, Configuration configuration, boolean isDefault) {

        initializeTorvitecInstance(context, isDefault);
        setupConfiguration(configuration);
        setupTorvitec();
    }

    private void initializeTorvitecInstance(Context context, boolean isDefault) {
        this.context = context;
        this.isDefault = isDefault;
    }

    private void setupTorvitec() {
        // The default name is the last segment of the package name, for example
        // "com.example.notes" gives "notes". With no dot, lastIndexOf returns -1 and the whole
        // name is used.
        if (!configuration.containsKey(CONFIG_APP_NAME)) {
            String appName = context.getPackageName();
            appName = appName.substring(appName.lastIndexOf('.') + 1);
            configuration.setString(CONFIG_APP_NAME, appName);
        }
        // In test mode, detection is skipped, so firstInstall and updated stay false and no
        // markers are written.
        if (!inTestMode()) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // First install is decided only by whether the marker key is missing, not by the
                // version code.
                if (!sharedPreferences.contains(PREFS_FIRST_INSTALL)) {
                    firstInstall = true;
                    // The handler runs before the marker is written. If it throws, nothing is
                    // stored and the next start counts as a first install again.
                    handleInstall(context);
                    sharedPreferences.edit()
                            .putLong(PREFS_FIRST_INSTALL, info.firstInstallTime)
                            .putInt(PREFS_CURRENT_VERSION, info.versionCode)
                            .apply();
                } else {
                    // Defaults to 1 when no version was stored.
                    oldAppVersion = sharedPreferences.getInt(PREFS_CURRENT_VERSION, 1);
                    newAppVersion = info.versionCode;
                    // Only a strictly higher installed version counts as an update. Otherwise the
                    // stored value is kept.
                    if (oldAppVersion < newAppVersion) {
                        updated = true;
                        handleUpdate(context, oldAppVersion, newAppVersion);
                        sharedPreferences.edit()
                                .putInt(PREFS_CURRENT_VERSION, newAppVersion)
                                .apply();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Without package info, both flags stay false and nothing is written.
                Log.d(TAG, "Can not find package info", e);
            }
        }
        // Order matters: the extension manager needs the context manager. Extensions load before
        // explicit dependencies and annotation scanning, and enhancers run after all of them.
        contextManager = new DefaultContextManager(this, context, configuration);
        extensionManager = new DefaultExtensionManager(this, context, contextManager);
        extensionManager.loadExtensions();
        if (configuration.getContextConfiguration() != null) {
            contextManager.useDependencies(configuration.getContextConfiguration());
        }
        if (configuration.getBoolean("instances.scan.annotations", false)) {
            contextManager.scanForInstances();
        }
        // Assumes the context manager holds a List under this name. The cast is unchecked.
        for (Enhancer enhancer : (List<Enhancer>) contextManager.getInstance("configurationEnhancerList")) {
            enhancer.enhance(configuration);
        }
        if (inDevMode()) {
            // Test mode also counts as dev mode here, so every instance is built eagerly once
            // enhancers have run.
            contextManager.buildInstances();
        }
        if (firstInstall) {
            // These handlers run after the context is built. The class named by
            // CONFIG_ON_INSTALL_HANDLER already ran earlier, before any manager existed.
            for (OnInstallHandler handler : (List<OnInstallHandler>) contextManager.getInstance("installAppHandlerList")) {
                handler.handle(context);
            }
        } else if (updated) {
            for (OnUpdateHandler handler : (List<OnUpdateHandler>) contextManager.getInstance("updateAppHandlerList")) {
                handler.handle(context, oldAppVersion, newAppVersion);
            }
        }
        // Cached last, so the stored copy includes changes made by enhancers.
        cacheConfiguration(configuration);
    }


    /**
     * Precedence is: the given configuration, then the cached one (default instance only), then a
     * new empty one flagged "config.new".
     */
    private void setupConfiguration(Configuration configuration) {
        if (configuration != null) {
            this.configuration = (TorvitecConfiguration) configuration;
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (isDefault() && sharedPreferences.contains(PREFS_CONFIG_SERIALIZED)) {
                Log.d(TAG, "Trying to recover configuration...");
                try {
                    this.configuration = (TorvitecConfiguration) Utilities.deserialize(sharedPreferences.getString(PREFS_CONFIG_SERIALIZED, null));
                    if (this.configuration != null) {
                        this.configuration.setBoolean("config.recovered", true);
                    }
                } catch (IOException | ClassNotFoundException e) {
                    Log.e(TAG, "Can not deserialize configuration - removing...");
                    // The unreadable entry is removed so later starts do not try it again.
                    sharedPreferences.edit().remove(PREFS_CONFIG_SERIALIZED).apply();
                    this.configuration = new TorvitecConfiguration();
                    this.configuration.setBoolean("config.new", true);
                }
            } else {
                this.configuration = new TorvitecConfiguration();
                this.configuration.setBoolean("config.new", true);
            }
        }
    }

    private void cacheConfiguration(TorvitecConfiguration configuration) {
        // Only a default instance outside test mode writes the cache, and only for a configuration
        // that was neither recovered nor newly created. A recovered one is never written back.
        if (isDefault() && !inTestMode() && !configuration.isRecovered() && !configuration.isNew()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            try {
                sharedPreferences.edit()
                        .putString(PREFS_CONFIG_SERIALIZED, Utilities.serialize(configuration))
                        .apply();
            } catch (IOException e) {
                Log.e(TAG, "Can not serialize configuration");
            }

        }
    }

    private void handleInstall(Context context) {
        String handlerClass = configuration.getString(CONFIG_ON_INSTALL_HANDLER);
        if (!TextUtils.isEmpty(handlerClass)) {
            try {
                // The cast is unchecked because of erasure, so the isAssignableFrom test below is
                // the actual type check.
                Class<OnInstallHandler> handler = (Class<OnInstallHandler>) Class.forName(handlerClass);
                if (OnInstallHandler.class.isAssignableFrom(handler)) {
                    try {
                        // Any failure is rethrown as TorvitecRuntimeException and aborts
                        // construction. For the default instance, the static field then stays
                        // null.
                        handler.newInstance().handle(context);
                    } catch (InstantiationException e) {
                        throw new TorvitecRuntimeException("Can not create instance of onInstall handler for path: " + handlerClass, e);
                    } catch (IllegalAccessException e) {
                        throw new TorvitecRuntimeException("Can not create instance of onInstall handler for path: " + handlerClass, e);
                    }
                } else {
                    throw new TorvitecRuntimeException("OnInstall handler must extend OnInstallHandler class");
                }
            } catch (ClassNotFoundException e) {
                throw new TorvitecRuntimeException("Can not find onInstall handler for path: " + handlerClass, e);
            }
        }
    }

    private void handleUpdate(Context context, int oldVersion, int newVersion) {
        String handlerClass = configuration.getString(CONFIG_ON_UPDATE_HANDLER);
        if (!TextUtils.isEmpty(handlerClass)) {
            try {
                Class<OnUpdateHandler> handler = (Class<OnUpdateHandler>) Class.forName(handlerClass);
                if (OnUpdateHandler.class.isAssignableFrom(handler)) {
                    try {
                        handler.newInstance().handle(context, oldVersion, newVersion);
                    } catch (InstantiationException e) {
                        throw new TorvitecRuntimeException("Can not create instance of onUpdate handler for path: " + handlerClass, e);
                    } catch (IllegalAccessException e) {
                        throw new TorvitecRuntimeException("Can not create instance of onUpdate handler for path: " + handlerClass, e);
                    }
                } else {
                    throw new TorvitecRuntimeException("onUpdate handler must extend OnUpdateHandler class");
                }
            } catch (ClassNotFoundException e) {
                throw new TorvitecRuntimeException("Can not find onUpdate handler for path: " + handlerClass, e);
            }
        }
    }

    /**
     * Call whenever configuration has been changed to cache it again
     */
    public void handleConfigurationChanged() {
        // Does nothing for non-default instances, in test mode, or when the configuration was
        // recovered or newly created.
        cacheConfiguration(configuration);
    }

    /**
     * Checks if application is specified to be in development configuration mode
     *
     * @return {@code true} if application is in development mode, {@code false} otherwise
     *
     * @see BaseConfigurationBuilder#devMode()
     */
    public boolean inDevMode() {
        // Test mode implies dev mode.
        return configuration.getBoolean(CONFIG_DEV_MODE, false) || inTestMode();
    }


    /**
     * Check if this torvitec instance is default
     *
     * @return true when is default, false otherwise
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Check if app has been installed
     *
     * @return {@code true} when first install, {@code false} otherwise
     */
    public boolean isFirstInstall() {
        return firstInstall;
    }

    /**
     * Check if app has been installed - can be used in constructors when torvitec has not been initialized
     */
    public static boolean isFirstInstall(Context context) {
        // Reads only the stored marker, so it stays true until a Torvitec instance outside test mode
        // has written it.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return !sharedPreferences.contains(PREFS_FIRST_INSTALL);
    }


    /**
     * Add existing Logger.
     *
     * @param logger to add.
     */
    public static void addLogger(Logger logger) {
        Log.addLogger(logger);
    }


    /**
     * Check if app has been updated
     *
     * @return {@code true} when app has been updated, {@code false} otherwise
     */
    public boolean isUpdated() {
        return updated;
    }

    /**
     * Check if app has been updated - meant to call before initialize torvitec in constructor
     *
     * @return {@code true} when app has been updated, {@code false} otherwise
     */
    public static boolean isUpdated(Context context) {
        boolean result = false;
        // Same comparison as setupTorvitec but nothing is written. It returns false once an instance
        // has stored the new version.
        if (!isFirstInstall(context)) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                int oldVersion = sharedPreferences.getInt(PREFS_CURRENT_VERSION, 1);
                int newVersion = info.versionCode;
                if (oldVersion < newVersion) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Can not find package info", e);
            }
        }
        return result;
    }

    /**
     * Get version that was before applying changes that causes update.
     *
     * @return old app version
     */
    public int getOldAppVersion() {
        return oldAppVersion;
    }

    /**
     * Get version that was after applying changes that causes update.
     *
     * @return new app version
     */
    public int getNewAppVersion() {
        return newAppVersion;
    }

    /**
     * Checks if application is set to be in test mode.
     *
     * @return {@code true} when torvitec is in test mode, {@code false} otherwise
     *
     * @see BaseConfigurationBuilder#testMode()
     */
    public boolean inTestMode() {
        return configuration.getBoolean(CONFIG_TEST_MODE, false);
    }

    /**
     * Get application build version
     *
     * @return version
     */
    public int getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 signals that package info could not be read.
            return -1;
        }
    }

    /**
     * Get extensions loaded for this instance
     *
     * @return list of extensions
     *
     * @see ExtensionManager
     * @see BaseConfigurationBuilder#loadOnlySelectedExtensions()
     * @see BaseConfigurationBuilder#enableAllExtensions()
     * @see BaseConfigurationBuilder#enableExtension(String)
     * @see BaseConfigurationBuilder#disableExtension(String)
     * @see BaseConfigurationBuilder#scanForExtensions()
     * @see BaseConfigurationBuilder#loadExtension(Class)
     */
    public List<ExtensionManager.Extension> getLoadedExtensions() {
        return extensionManager.getLoadedExtensions();
    }

    /**
     * Invalidate cache of previously found extensions.
     * This should be avoided because forcing rescanning of application could increase time of next torvitec start.
     */
    public void invalidateExtensionsCache() {
        extensionManager.invalidateScanCache();
    }

    /**
     * Get application context of this torvitec instance.
     * It has been set in constructor.
     *
     * @return application context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get ContextManager of this torvitec instance.
     *
     * @return ContextManager instance
     */
    public ContextManager getContextManager() {
        return contextManager;
    }

    /**
     * Get configuration of this torvitec instance.
     *
     * @return Configuration instance
     */
    public TorvitecConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Get Torvitec core version
     *
     * @return String instance
     */
    public String getVersion() {
        return CORE_VERSION;

    }

    /**
     * Also covers instances from createNewInstance, which destroy() never reaches.
     */
    @Override
    protected void finalize() throws Throwable {
        if (extensionManager != null) {
            extensionManager.destroyExtensions();
        }
        super.finalize();
    }
}
