/*
 * Finds ExtensionLoader classes, either by scanning the application or from a comma-separated
 * configuration list, and builds one Extension record per loader class. It also adds records for
 * every loader those classes require, directly or indirectly. The constructor fills the
 * availableExtensions map first, then registers every class and its required classes in
 * dependenciesManager; loadExtensions relies on both being ready. Loading walks the classes in the
 * order the dependencies manager returns them and loads each one's required extensions first,
 * recursively. The loaded flag on each Extension is the shared state read by getLoadedExtensions
 * and destroyExtensions.
 */
package pl.torvitec.core.managers.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvitec.core.ExtensionLoader;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.TorvitecExtensionException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.core.managers.ExtensionManager;
import pl.torvitec.core.reflection.scanners.impl.ExtensionLoaderClassScanner;
import pl.torvitec.core.utils.DependenciesManager;

/**
 * Component used to manage all available extensions in Torvitec.
 */
public class DefaultExtensionManager implements ExtensionManager {
    /**
     * Logger TAG used for this Component
     */
    private static final String TAG = "ExtensionsManager";

    /**
     * Torvitec Instance
     */
    private Torvitec torvitec;

    /**
     * Torvitec application configuration
     */
    private Configuration configuration;

    /**
     * Application context
     */
    private Context context;

    /**
     * ContextManager
     */
    private ContextManager contextManager;

    /**
     * ExtensionLoader classes scanner
     */
    private ExtensionLoaderClassScanner extensionLoaderClassScanner;

    /**
     * Handled extensions
     */
    private Map<Class<? extends ExtensionLoader>, Extension> availableExtensions;

    /**
     * Default extensions load information
     */
    private boolean defaultLoad;

    /**
     * Is ExtensionManager configured to autoscan for Extensions
     */
    private boolean autoScan;

    /**
     * Extensions dependencies manager
     */
    private DependenciesManager<Class<? extends ExtensionLoader>> dependenciesManager;

    /**
     * Creates the ExtensionManager, finds available extensions and resolves their dependencies
     */
    public DefaultExtensionManager(Torvitec torvitecInstance, Context context, ContextManager contextManager) {
        // The loader needs the configuration, so the Torvitec instance must be assigned before
        // anything else reads settings.
        this.torvitec = torvitecInstance;
        this.configuration = torvitec.getConfiguration();
        this.context = context;
        this.contextManager = contextManager;
        // defaultLoad is the fallback for extensions with no "extension.load.<code>" key; for
        // example, "extensions.load.selected" set to true gives false here, so only extensions
        // whose own key is true get loaded.
        this.defaultLoad = !configuration.getBoolean("extensions.load.selected", false);
        this.autoScan = configuration.getBoolean("extensions.load.automatic", true);
        if (autoScan) {
            // Automatic scanning is on unless configured off, and only this branch creates the
            // scanner, so invalidateScanCache does nothing when loaders come from the
            // configuration list.
            this.availableExtensions = findExtensions(context);
        } else {
            this.availableExtensions = prepareExtensions();
        }
        this.dependenciesManager = new DependenciesManager<Class<? extends ExtensionLoader>>();
        // Must run after availableExtensions is assigned, because it iterates that map to register
        // every class and its requirements.
        resolveDependencies();
    }

    @Override
    public void loadExtensions() {
        for (Class<? extends ExtensionLoader> extensionLoaderClass : dependenciesManager.getAllObjects()) {
            Extension extension = availableExtensions.get(extensionLoaderClass);
            if (extension != null) {
                // The per-extension key overrides defaultLoad; an extension with no key follows
                // defaultLoad.
                boolean loadExtension = configuration.getBoolean("extension.load." + extension.getLoader().getCode(), defaultLoad);
                if (loadExtension) {
                    // The boolean result is ignored, so a failed or blocked extension just stays
                    // unloaded. Required extensions reached from here use a default of true inside
                    // loadExtension, so they load even when defaultLoad is false, unless their own
                    // key is false.
                    loadExtension(extensionLoaderClass, availableExtensions.get(extensionLoaderClass));

                }
            }
        }
    }

    @Override
    public void destroyExtensions() {
        for (Map.Entry<Class<? extends ExtensionLoader>, Extension> entry : availableExtensions.entrySet()) {
            Extension extension = entry.getValue();
            // Only extensions that finished loading are destroyed, and the flag is cleared, so a
            // second call does nothing.
            if (extension.isLoaded()) {
                extension.getLoader().destroyExtension(torvitec, contextManager);
                extension.setLoaded(false);
            }
        }
    }

    @Override
    public List<Extension> getLoadedExtensions() {
        // A new list is built on each call, but it holds the same Extension objects the manager
        // keeps, so their loaded flags stay live.
        List<Extension> loadedExtensions = new LinkedList<>();
        for (Map.Entry<Class<? extends ExtensionLoader>, Extension> entry : availableExtensions.entrySet()) {
            Extension extension = entry.getValue();
            if (extension.isLoaded()) {
                loadedExtensions.add(extension);
            }
        }
        return loadedExtensions;
    }

    @Override
    public List<Extension> getAvailableExtensions() {
        // Includes unloaded extensions and those added only because another extension requires
        // them.
        List<Extension> discoveredExtensions = new LinkedList<>();
        for (Map.Entry<Class<? extends ExtensionLoader>, Extension> entry : availableExtensions.entrySet()) {
            discoveredExtensions.add(entry.getValue());
        }
        return discoveredExtensions;
    }

    @Override
    public void invalidateScanCache() {
        // The scanner is null when scanning is disabled.
        if (extensionLoaderClassScanner != null) {
            Log.i(TAG, "Invalidating extensions cache...");
            extensionLoaderClassScanner.invalidateCache();
        }
    }

    /**
     * Creates extensions for the {@link ExtensionLoader} classes listed (comma separated) in the
     * "extensions.loaders" configuration property.
     *
     * @return map of extension loader classes and their extensions
     */
    protected Map<Class<? extends ExtensionLoader>, Extension> prepareExtensions() {
        String extensionClassesString = configuration.getString("extensions.loaders");
        // TextUtils.isEmpty covers both a missing and an empty property, and either case yields an
        // empty map.
        if (!TextUtils.isEmpty(extensionClassesString)) {
            // Entries are not trimmed, so names must be listed with no spaces around the commas;
            // each piece goes to Class.forName exactly as split.
            String[] extensionsArray = TextUtils.split(extensionClassesString, ",");
            // The LinkedHashSet keeps the configured order and drops repeated names.
            Set<Class> extensionsClassesSet = new LinkedHashSet<>();
            for (String extensionClassName : extensionsArray) {
                try {
                    extensionsClassesSet.add(Class.forName(extensionClassName));
                } catch (ClassNotFoundException e) {
                    // One unknown class name aborts construction of the whole manager.
                    throw new TorvitecExtensionException("Can not find " + extensionClassName + " class for defined extension", e);
                }
            }
            return prepareExtensions(extensionsClassesSet);
        }
        return Collections.emptyMap();
    }

    /**
     * Scans the application for classes implementing the {@link ExtensionLoader} interface.
     *
     * @param context application context
     * @return map of found extension loader classes and their extensions
     */
    protected Map<Class<? extends ExtensionLoader>, Extension> findExtensions(Context context) {
        // The scanner is stored in a field so invalidateScanCache can reach it later.
        extensionLoaderClassScanner = new ExtensionLoaderClassScanner(context, torvitec.getAppVersion(), !torvitec.inDevMode());
        Set<Class> extensionLoaderClasses = extensionLoaderClassScanner.scan();
        return prepareExtensions(extensionLoaderClasses);
    }

    /**
     * Finds dependent extension classes. The method scans the given set of classes for return type of the
     * {@link ExtensionLoader#getRequiredExtensions(Torvitec, ContextManager)} method. For each returned extension class this method is
     * called recursively until all required extensions are met.
     *
     * @param extensionLoaders initial set of extension classes to scan
     * @return map with all required extensions
     */
    @NonNull
    protected Map<Class<? extends ExtensionLoader>, Extension> prepareExtensions(Set<Class> extensionLoaders) {
        // LinkedHashMap keeps the input order, which is the order the other methods iterate.
        Map<Class<? extends ExtensionLoader>, Extension> allExtensions = new LinkedHashMap<>();
        for (Class<? extends ExtensionLoader> extensionLoaderClass : extensionLoaders) {
            Extension extension = getExtension(extensionLoaderClass);
            allExtensions.put(extensionLoaderClass, extension);
        }
        Map<Class<? extends ExtensionLoader>, Extension> allRequiredExtensionLoaders = allExtensions;
        // Both arguments are the same map. This is safe because addMissingExtensions only reads
        // the map while iterating it and adds new entries after the loop ends.
        addMissingExtensions(allExtensions, allRequiredExtensionLoaders);
        return allRequiredExtensionLoaders;
    }

    /**
     * Finds extensions required by given <code>newExtensions</code> and adds to the <code>allExtensions</code> map.
     * The search is made recursively.
     *
     * @param newExtensions extensions whose requirements are checked
     * @param allExtensions map the missing extensions are added to
     */
    protected void addMissingExtensions(Map<Class<? extends ExtensionLoader>, Extension> newExtensions, Map<Class<? extends ExtensionLoader>, Extension> allExtensions) {
        // Missing classes are collected separately and merged after the loop, so the map being
        // iterated is never changed mid-iteration.
        Map<Class<? extends ExtensionLoader>, Extension> missingExtensions = new HashMap<>();
        for (Map.Entry<Class<? extends ExtensionLoader>, Extension> entry : newExtensions.entrySet()) {
            Extension extension = entry.getValue();
            Set<Class<? extends ExtensionLoader>> required = extension.getLoader().getRequiredExtensions(torvitec, contextManager);
            if (required != null) {
                for (Class<? extends ExtensionLoader> req : required) {
                    if (!allExtensions.containsKey(req)) {
                        // A class required by several extensions in one round is put into
                        // missingExtensions once, because it is keyed by class; each call to
                        // getExtension still creates a new loader instance.
                        missingExtensions.put(req, getExtension(req));
                    }
                }
            }
        }
        allExtensions.putAll(missingExtensions);
        if (!missingExtensions.isEmpty()) {
            // Recursion runs only on the newly added entries and stops once a round adds nothing.
            // For example, A requires B and B requires C: round one adds B, round two adds C,
            // round three finds nothing.
            addMissingExtensions(missingExtensions, allExtensions);
        }
    }

    @NonNull
    protected Extension getExtension(Class<? extends ExtensionLoader> extensionLoaderClass) {
        try {
            ExtensionLoader extension;
            try {
                // A public static getInstance() is preferred. If there is no such method, or it
                // throws, the public no-arg constructor is used instead.
                Method getInstanceMethod = extensionLoaderClass.getMethod("getInstance");
                extension = (ExtensionLoader) getInstanceMethod.invoke(null);
            } catch (NoSuchMethodException | InvocationTargetException e) {
                extension = extensionLoaderClass.newInstance();
            }
            Extension extensionRef = new Extension();
            // The name and version are read once, when the record is created, using the current
            // configuration.
            extensionRef.setName(extension.getName(configuration));
            extensionRef.setVersion(extension.getVersion(configuration));
            extensionRef.setLoader(extension);
            extensionRef.setLoaded(false);
            return extensionRef;
        } catch (IllegalAccessException ex) {
            throw new TorvitecExtensionException("Can not create " + extensionLoaderClass.getSimpleName() + " class for defined extension", ex);
        } catch (InstantiationException e) {
            throw new TorvitecExtensionException("Can not create " + extensionLoaderClass.getSimpleName() + " class for defined extension", e);
        }
    }

    /**
     * Runs once per available class, so every class is registered, even those with no
     * requirements.
     */
    protected void resolveDependencies() {
        Set<Map.Entry<Class<? extends ExtensionLoader>, Extension>> entrySet = availableExtensions.entrySet();
        for (Map.Entry<Class<? extends ExtensionLoader>, Extension> entry : entrySet) {
            resolveDependencies(entry.getKey(), entry.getValue());
        }
    }

    protected void resolveDependencies(Class<? extends ExtensionLoader> sourceClass, Extension sourceExtension) {
        // Each class is registered as an object even when it has no requirements, so
        // loadExtensions still visits it.
        dependenciesManager.addObject(sourceClass);
        Set<Class<? extends ExtensionLoader>> required = sourceExtension.getLoader().getRequiredExtensions(torvitec, contextManager);
        if (required != null) {
            for (Class<? extends ExtensionLoader> dependencyClass : required) {
                // The edge is registered with the dependency first and the dependent second;
                // loadExtension later asks the manager for the dependencies of a class.
                dependenciesManager.addDependency(dependencyClass, sourceClass);
            }
        }
    }

    /**
     * Loads extension by given extensionLoaderClass and Extension object.
     *
     * @param extensionLoaderClass
     * @param extension
     *
     * @return <code>true</code> if extension was loaded, <code>false</code> if not
     */
    protected boolean loadExtension(Class<? extends ExtensionLoader> extensionLoaderClass, Extension extension) {
        // Unlike loadExtensions, a missing key defaults to true here, which matters for required
        // extensions reached through the recursion below.
        boolean loadConfig = configuration.getBoolean("extension.load." + extension.getLoader().getCode(), true);
        // There are three outcomes: enabled and not yet loaded means load it; enabled and already
        // loaded returns true; disabled returns false.
        if (loadConfig && !extension.isLoaded()) {
            Set<Class<? extends ExtensionLoader>> requiredExtensionsLoaderClasses = dependenciesManager.getAllDependencies(extensionLoaderClass);
            for (Class<? extends ExtensionLoader> required : requiredExtensionsLoaderClasses) {
                if (availableExtensions.containsKey(required)) {
                    Extension requiredExtension = availableExtensions.get(required);
                    // Required extensions are loaded first, recursively. The first one that fails
                    // stops this extension from loading, and it stays unloaded.
                    boolean loaded = loadExtension(required, requiredExtension);
                    if (!loaded) {
                        Log.e(TAG, "Can not load \"" + extension.getName() + "\" extension - required \"" + requiredExtension.getName() + "\" extension is disabled");
                        return false;
                    }
                } else {
                    // if any required dependency is missing let's invalidate scan cache
                    invalidateScanCache();
                    throw new TorvitecExtensionException("Can not find required \"" + required.getSimpleName() + "\" extension for \""
                            + extension.getName() + "\" extension");
                }
            }
            Log.d(TAG, "Loading " + extension.getName() + " extension...");
            // If the loader reports failure, the flag stays false, so a later call will try again.
            boolean loaded = extension.getLoader().loadExtension(torvitec, contextManager);
            if (!loaded) {
                Log.d(TAG, "Failed to load " + extension.getName() + " extension");
                return false;
            }
            Log.d(TAG, "Extension " + extension.getName() + " loaded successfully");
            // The flag is set only after a successful load, so destroyExtensions touches only
            // extensions that really loaded.
            extension.setLoaded(true);
            return true;
        } else if (loadConfig) {
            return true;
        }
        Log.d(TAG, "Trying to load disabled \"" + extension.getName() + "\" extension");
        return false;
    }

    /**
     * Torvitec ExtensionManager destructor
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // Any extensions still loaded are destroyed when the manager is finalized, before the
        // superclass finalizer runs.
        destroyExtensions();
        super.finalize();
    }

}
