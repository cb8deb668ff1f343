/*
 * Extends the Android Application so that its onCreate builds a TorvitecCore, runs setup between
 * the core's pre- and post-initialization, and then acts as the app-wide instance factory by
 * passing lookups and injection to the core's context manager. Setup handles extension annotations
 * through the context builder, may register a callback that injects dependencies into activities,
 * and then fires the registered lifecycle callbacks. The version code is kept in private shared
 * preferences so that each process start can tell a first start, an update or a plain restart
 * apart. That outcome is reported once at application start and again when the launch activity
 * first starts.
 */
package pl.torvitec.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationManager;
import pl.torvitec.core.context.AndroidContextAware;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.extension.ExtensionManager;
import pl.torvitec.core.internal.TorvitecCore;
import pl.torvitec.core.internal.context.ContextManager;
import pl.torvitec.core.internal.context.callbacks.InjectDependenciesActivityLifecycleCallbacks;
import pl.torvitec.core.internal.extension.ExtensionsLoader;

/**
 * Default implementation of an Android application which has Torvitec Core enabled.
 * It initializes Torvitec Core as follows:
 * <pre>
 *         torvitecCore = createTorvitecCoreInstance();
 *         torvitecCore.preInitialize(this, this);
 *
 *         // perform application(project) additional configurations
 *
 *         torvitecCore.postInitialize();
 * </pre>
 */
public class TorvitecApplication extends Application implements Extension, InstanceFactory {
    /**
     * Name of the private SharedPreferences file that holds the version codes used to detect first
     * starts and updates.
     */
    public static final String TORVITEC_PREFERENCES_NAME = "_torvitec-preferences";
    /**
     * Key for the last seen versionCode; its mere presence is what marks the app as having started
     * before.
     */
    public static final String CURRENT_APP_VERSION_PREF_KEY = "current_app_version";
    /**
     * Written only when an update is detected, holding the versionCode that was current before it;
     * nothing in this class reads it back.
     */
    public static final String PREVIOUS_APP_VERSION_PREF_KEY = "previous_app_version";

    /**
     * Null until onCreate runs; every accessor below checks it and throws IllegalStateException
     * while it is unset.
     */
    protected TorvitecCore torvitecCore;
    /**
     * A HashSet, so registering the same callback object twice has no effect and callbacks run in
     * no fixed order; changing the set from inside a callback while it is being iterated would
     * throw ConcurrentModificationException.
     */
    protected Set<ApplicationLifecycleCallbacks> applicationLifecycleCallbacks = new HashSet<>();

    /**
     * Dependencies resolve through the application context, which must be a TorvitecApplication.
     * Anything else throws IllegalStateException.
     */
    public static void injectDependencies(AndroidContextAware contextAware) {
        // Taking the application context lets an activity, service or any other context resolve to
        // the single application instance.
        Context context = contextAware.getContext().getApplicationContext();
        if (context instanceof TorvitecApplication) {
            ((InstanceFactory) context).injectDependencies(contextAware);
        } else {
            throw new IllegalStateException("The app must use TorvitecApplication or extend it");
        }
    }

    /**
     * Same check as the variant above, for targets that do not carry their own context and are
     * handed one explicitly.
     */
    public static void injectDependencies(Object targetObject, Context context) {
        Context cxt = context.getApplicationContext();
        if (cxt instanceof TorvitecApplication) {
            ((TorvitecApplication) cxt).injectDependencies(targetObject);
        } else {
            throw new IllegalStateException("The app must use TorvitecApplication or extend it");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Overridable hook, so a subclass can supply its own core before any initialization step
        // runs.
        torvitecCore = createTorvitecCoreInstance();
        torvitecCore.preInitialize(this, this);

        // Runs between pre- and post-initialization, so the extensions loader, context builder and
        // context manager must already exist, or setupApplication throws.
        setupApplication(this);

        torvitecCore.postInitialize();
    }

    public void registerApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callbacks) {
        // Callbacks added after onCreate miss the start, first-start and update events, but still
        // get launch-activity events if they are added before that activity starts.
        applicationLifecycleCallbacks.add(callbacks);
    }

    public void unregisterApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callbacks) {
        applicationLifecycleCallbacks.remove(callbacks);
    }

    @Override
    public <T> T getInstance(String id) throws InstanceNotFoundException {
        // Lookups throw IllegalStateException both before onCreate has created the core and while
        // the core has no context manager.
        if (torvitecCore == null || torvitecCore.getContextManager() == null) {
            throw new IllegalStateException("Torvitec is not initialized");
        }
        return torvitecCore.getContextManager().getInstance(id);
    }

    @Override
    public <T> T getInstance(Class<T> clazz) throws InstanceNotFoundException {
        if (torvitecCore == null || torvitecCore.getContextManager() == null) {
            throw new IllegalStateException("Torvitec is not initialized");
        }
        return torvitecCore.getContextManager().getInstance(clazz);
    }

    @Override
    public <T> String getInstanceId(Class<T> clazz) throws InstanceNotFoundException {
        if (torvitecCore == null || torvitecCore.getContextManager() == null) {
            throw new IllegalStateException("Torvitec is not initialized");
        }
        return torvitecCore.getContextManager().getInstanceId(clazz);
    }

    @Override
    public <T> T getClonedInstance(String id) throws InstanceNotFoundException {
        if (torvitecCore == null || torvitecCore.getContextManager() == null) {
            throw new IllegalStateException("Torvitec is not initialized");
        }
        return torvitecCore.getContextManager().getClonedInstance(id);
    }

    @Override
    public void injectDependencies(Object object) {
        if (torvitecCore == null || torvitecCore.getContextManager() == null) {
            throw new IllegalStateException("Torvitec is not initialized");
        }
        torvitecCore.getContextManager().injectDependencies(object);
    }

    /**
     * Hands back the core's extensions loader, exposed through its ExtensionManager type.
     */
    public ExtensionManager getExtensionManager() {
        if (torvitecCore == null) {
            throw new IllegalStateException("Torvitec is not initialized");
        }
        return torvitecCore.getExtensionsLoader();
    }

    public ConfigurationManager getConfigurationManager() {
        if (torvitecCore == null) {
            throw new IllegalStateException("Torvitec is not initialized");
        }
        return torvitecCore.getConfigurationManager();
    }

    public Configuration getConfiguration() {
        if (torvitecCore == null) {
            throw new IllegalStateException("Torvitec is not initialized");
        }
        return torvitecCore.getConfiguration();
    }

    protected TorvitecCore createTorvitecCoreInstance() {
        return new TorvitecCore();
    }

    /**
     * Extension annotations are applied to the context builder before configuration and the
     * context manager are read, so extensions can shape both.
     */
    protected void setupApplication(TorvitecApplication application) {
        if (torvitecCore == null) {
            throw new IllegalStateException("Torvitec Core is not initialized");
        }
        ExtensionsLoader extensionsLoader = torvitecCore.getExtensionsLoader();
        if (extensionsLoader == null) {
            throw new IllegalStateException("Extension Loader is not initialized");
        }
        ContextBuilder contextBuilder = torvitecCore.getContextBuilder();
        if (contextBuilder == null) {
            throw new IllegalStateException("Context Builder is not initialized");
        }
        extensionsLoader.handleExtensionAnnotations(application, contextBuilder);

        Configuration configuration = getConfiguration();

        ContextManager contextManager = torvitecCore.getContextManager();
        if (contextManager == null) {
            throw new IllegalStateException("Context Manager is not initialized");
        }
        // Activity injection is on by default: it is skipped only when the key is set to true or
        // when there is no configuration at all.
        if (configuration != null && !configuration.getBoolean("context.disable.injection.activity", false)) {
            application.registerActivityLifecycleCallbacks(new InjectDependenciesActivityLifecycleCallbacks(contextManager));
        }
        handleApplicationStartCallback(application);
    }

    protected void handleApplicationStartCallback(TorvitecApplication application) {
        // Fires for every callback before the version lookup, so it runs even if the package info
        // lookup later fails.
        for (ApplicationLifecycleCallbacks callback : applicationLifecycleCallbacks) {
            callback.handleApplicationStart(this);
        }

        try {
            PackageManager manager = application.getPackageManager();
            // Flags 0 ask only for basic package info, which is enough for versionCode.
            PackageInfo info = manager.getPackageInfo(application.getPackageName(), 0);
            SharedPreferences preferences = application.getSharedPreferences(TORVITEC_PREFERENCES_NAME, MODE_PRIVATE);

            // These three are final because the anonymous activity callback below captures them.
            final int currentAppVersion;
            final Integer savedAppVersion;
            final boolean firstStart;
            currentAppVersion = info.versionCode;

            // A missing key means the app has never stored a version, so this start counts as the
            // first and no saved version exists.
            if (!preferences.contains(CURRENT_APP_VERSION_PREF_KEY)) {
                savedAppVersion = null;
                firstStart = true;
                for (ApplicationLifecycleCallbacks callback : applicationLifecycleCallbacks) {
                    callback.handleFirstApplicationStart(this, currentAppVersion);
                }
                // apply() writes in the background, so code that reads the key straight after may
                // not see the new value on disk yet.
                preferences
                        .edit()
                        .putInt(CURRENT_APP_VERSION_PREF_KEY, currentAppVersion)
                        .apply();
            } else {
                firstStart = false;
                // The default of 1 is never used here, because the contains check above has
                // already shown the key exists.
                savedAppVersion = preferences.getInt(CURRENT_APP_VERSION_PREF_KEY, 1);
                // Example: saved 3, current 5 calls handleApplicationUpdate(3, 5) and then stores
                // current 5 and previous 3. If the version is the same or lower, no callback fires
                // and nothing is written.
                if (currentAppVersion > savedAppVersion) {
                    for (ApplicationLifecycleCallbacks callback : applicationLifecycleCallbacks) {
                        callback.handleApplicationUpdate(this, savedAppVersion, currentAppVersion);
                    }
                    preferences
                            .edit()
                            .putInt(CURRENT_APP_VERSION_PREF_KEY, currentAppVersion)
                            .putInt(PREVIOUS_APP_VERSION_PREF_KEY, savedAppVersion)
                            .apply();
                }
            }

            // One-shot listener that waits for the launch activity and then replays the start
            // outcome together with that activity.
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // A null launch class makes the first activity of any kind to start count;
                    // otherwise the class must match exactly, so a subclass does not match.
                    if (getLaunchActivityClass() == null || activity.getClass() == getLaunchActivityClass()) {
                        // Removed before dispatching, so the events below fire at most once per
                        // process even if the activity starts again.
                        unregisterActivityLifecycleCallbacks(this);

                        for (ApplicationLifecycleCallbacks callback : applicationLifecycleCallbacks) {
                            callback.handleLaunchActivityStart(TorvitecApplication.this, activity);
                        }
                        // savedAppVersion is null only when firstStart is true, so this branch is
                        // taken first and the unboxing in the else-if never sees null.
                        if (firstStart) {
                            for (ApplicationLifecycleCallbacks callback : applicationLifecycleCallbacks) {
                                callback.handleFirstLaunchActivityStart(TorvitecApplication.this, activity, currentAppVersion);
                            }
                        } else if (currentAppVersion > savedAppVersion) {
                            for (ApplicationLifecycleCallbacks callback : applicationLifecycleCallbacks) {
                                callback.handleLaunchActivityStartAfterUpdate(TorvitecApplication.this, activity, savedAppVersion, currentAppVersion);
                            }
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException ignore) {
            // On failure no version events fire and the launch listener is never registered, so no
            // launch-activity callbacks fire either.
            Log.e("Application", "Failed to get current application version");
        }
    }

    /**
     * Subclasses override this to name the activity treated as the launch activity; the default
     * null accepts whichever activity starts first.
     */
    protected Class<? extends Activity> getLaunchActivityClass() {
        return null;
    }

    /**
     * All methods default to no-ops, so implementers override only what they need. Per process the
     * order is: start, then first start or update, then on the launch activity launch start,
     * followed by first launch or launch after update.
     */
    public interface ApplicationLifecycleCallbacks {

        default void handleApplicationStart(TorvitecApplication application) {}

        default void handleFirstApplicationStart(TorvitecApplication application, int currentVersion) {}

        default void handleApplicationUpdate(TorvitecApplication application, int previousVersion, int currentVersion) {}

        default void handleLaunchActivityStart(TorvitecApplication application, Activity activity) {}

        default void handleFirstLaunchActivityStart(TorvitecApplication application, Activity activity, int currentVersion) {}

        default void handleLaunchActivityStartAfterUpdate(TorvitecApplication application, Activity activity, int previousVersion, int currentVersion) {}

    }

    /**
     * Adapter that lets anonymous listeners override only the events they use: the core lifecycle
     * methods do nothing, and each pre/post variant only writes a debug log line.
     */
    public interface ActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks  {

        @Override
        default void onActivityCreated(Activity activity, Bundle bundle) {}

        default void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            Log.d(getClass().getSimpleName(), "onActivityPreCreated is not supported by all Android versions");
        }

        default void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            Log.d(getClass().getSimpleName(), "onActivityPostCreated is not supported by all Android versions");
        }

        @Override
        default void onActivityStarted(Activity activity) {}

        default void onActivityPreStarted(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPreStarted is not supported by all Android versions");
        }

        default void onActivityPostStarted(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPostStarted is not supported by all Android versions");
        }

        @Override
        default void onActivityResumed(Activity activity) {}

        default void onActivityPreResumed(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPreResumed is not supported by all Android versions");
        }

        default void onActivityPostResumed(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPostResumed is not supported by all Android versions");
        }

        @Override
        default void onActivityPaused(Activity activity) {}

        default void onActivityPrePaused(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPrePaused is not supported by all Android versions");
        }

        default void onActivityPostPaused(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPostPaused is not supported by all Android versions");
        }

        @Override
        default void onActivityStopped(Activity activity) {}

        default void onActivityPreStopped(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPreStopped is not supported by all Android versions");
        }

        default void onActivityPostStopped(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPostStopped is not supported by all Android versions");
        }

        @Override
        default void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        default void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
            Log.d(getClass().getSimpleName(), "onActivityPreSaveInstanceState is not supported by all Android versions");
        }

        @Override
        default void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
            Log.d(getClass().getSimpleName(), "onActivityPostSaveInstanceState is not supported by all Android versions");
        }

        @Override
        default void onActivityDestroyed(Activity activity) {}

        default void onActivityPreDestroyed(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPreDestroyed is not supported by all Android versions");
        }

        default void onActivityPostDestroyed(Activity activity) {
            Log.d(getClass().getSimpleName(), "onActivityPostDestroyed is not supported by all Android versions");
        }

    }
}
