/*
 * Supplies a generic AppCompat base activity that wraps the platform callbacks with a
 * configuration helper, a lifecycle enhancement helper, view binding and an options menu. onCreate
 * installs the crash handler and applies the layout. onCreateInternal then picks an ActivityHelper
 * from whichever configuration source is set, reads the intent, and builds the
 * ActivityEnhancementHelper from that helper's Torvitec. Each later lifecycle callback calls super
 * first and then forwards to the helpers, skipping them while they are null, as they are in
 * legacyMode. Background work runs through LoadingScreenHelper or SimpleThreadTask, and a nested
 * handler adds Torvitec state to uncaught exceptions.
 */
package pl.torvitec.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.RawRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.LinkedHashSet;
import java.util.Set;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.TorvitecRuntimeException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.managers.ExtensionManager;
import pl.torvitec.core.ui.annotations.OptionsMenu;
import pl.torvitec.core.ui.exceptions.TorvitecUncaughtException;
import pl.torvitec.core.ui.helpers.LoadingScreenHelper;
import pl.torvitec.core.ui.helpers.activity.ActivityEnhancementHelper;
import pl.torvitec.core.ui.helpers.activity.ActivityHelper;
import pl.torvitec.core.ui.helpers.activity.impl.ActivityHelperWithAssets;
import pl.torvitec.core.ui.helpers.activity.impl.ActivityHelperWithObject;
import pl.torvitec.core.ui.helpers.activity.impl.ActivityHelperWithRes;
import pl.torvitec.core.ui.helpers.binding.DataBinder;
import pl.torvitec.core.ui.helpers.binding.impl.ActivityBindingHelper;
import pl.torvitec.core.utils.SimpleThreadTask;

public class TorvitecActivity<T> extends AppCompatActivity implements LoadingScreen<T> {

    /**
     * Filled by injection outside this class; setContentView, loadData and storeData skip their
     * work while it is null.
     */
    @Inject DataBinder dataBinder;

    /**
     * Set in onCreateInternal and never created in legacyMode, which is why each use checks it for
     * null.
     */
    ActivityHelper activityHelper;
    /**
     * Built in onCreateInternal only after activityHelper.onCreate; it is null before that and in
     * legacyMode, so lifecycle forwarding skips it then.
     */
    ActivityEnhancementHelper activityEnhancementHelper;

    /**
     * When true, onCreate skips onCreateInternal, so neither helper exists and intent preparation,
     * fragment replacement and lifecycle forwarding are bypassed.
     */
    protected boolean legacyMode = false;

    /**
     * Read in beforeCreate; set it to false before onCreate to keep whatever default
     * uncaught-exception handler is already installed.
     */
    protected boolean torvitecExceptionHandler = true;
    /**
     * Only reaches the handler when it is first installed; it decides whether the Torvitec
     * configuration is appended to crash reports.
     */
    protected boolean torvitecExceptionIncludeConfig = true;
    /**
     * Controls both applyLayout in onCreate and layoutDefined in setContentView, so it must be
     * changed before onCreate to affect the first layout.
     */
    private boolean autoFindViews = true;
    /**
     * When false, neither setContentView nor onCreateInternal binds views through dataBinder.
     */
    private boolean bindingViews = true;

    /**
     * Forwards the helper's callbacks to this activity's own hooks, so a subclass that overrides
     * onStartLoading or onFinishedLoading receives them.
     */
    private LoadingScreenHelper<T> loadingScreenHelper = new LoadingScreenHelper<T>() {
        @Override
        public void onStartLoading() {
            TorvitecActivity.this.onStartLoading();
        }

        @Override
        public void onFinishedLoading(T result) {
            TorvitecActivity.this.onFinishedLoading(result);
        }
    };

    /**
     * Created at construction with this activity; it serves both the annotation-driven layout and
     * view binding.
     */
    ActivityBindingHelper activityBindingHelper = new ActivityBindingHelper(this);

    /**
     * Each non-default constructor sets one of these three sources; if several are set,
     * onCreateInternal prefers configuration, then configurationAsset, then configurationRes.
     */
    Integer configurationRes;
    String configurationAsset;
    Configuration configuration;

    /**
     * Leaves all three sources null, so onCreateInternal falls through to ActivityHelperWithRes
     * with a null resource unless the saved state names another source.
     */
    public TorvitecActivity() {
    }

    public TorvitecActivity(String configurationAsset) {
        this();
        this.configurationAsset = configurationAsset;
    }

    public TorvitecActivity(@RawRes Integer configurationRes) {
        this();
        this.configurationRes = configurationRes;
    }

    public TorvitecActivity(Configuration configuration) {
        this();
        this.configuration = configuration;
    }

    public boolean isAutoFindViewsEnabled() {
        return autoFindViews;
    }

    public void setAutoFindViews(boolean autoFindViews) {
        this.autoFindViews = autoFindViews;
    }

    public boolean isBindingViewsEnabled() {
        return bindingViews;
    }

    public void setBindingViews(boolean bindingViews) {
        this.bindingViews = bindingViews;
    }

    /**
     * No-op by default, so subclasses override only the loading hooks they need.
     */
    @Override
    public void onStartLoading() {

    }

    @Override
    public void onFinishedLoading(T result) {

    }

    /**
     * Executes given {@link LoadingScreen.Task} in background, on separate threat and then calls finish.
     *
     * @param task target {@link LoadingScreen.Task} to execute
     */
    protected void loadInBackground(LoadingScreen.Task<T> task) {
        loadingScreenHelper.loadInBackground(task);
    }

    /**
     * Runs the runnable off the calling thread via SimpleThreadTask; the single runnable passed to
     * execute arrives as params[0], and the Void result is always null, so nothing comes back to
     * the activity.
     */
    protected void executeAsync(final Runnable runnable) {
        new SimpleThreadTask<Runnable, Void>() {
            @Override
            protected Void doInBackground(Runnable... params) {
                params[0].run();
                return null;
            }
        }.execute(runnable);
    }

    /**
     * Sets correct extra with current configuration and starts given Activity
     *
     * @param activityClass Activity that should be started
     */
    public void startActivity(Class<? extends Activity> activityClass) {
        // Goes through the startActivity(Intent) override below, where the configuration extra is
        // added.
        startActivity(new Intent(this, activityClass));
    }

    @Override
    public void startActivity(Intent intent) {
        // Without a helper (legacyMode or before onCreate) the intent is still started, only
        // without the configuration extras that prepareIntent would add.
        if (activityHelper != null) {
            activityHelper.prepareIntent(intent);
        } else {
            Log.w(getClass().getSimpleName(), "Intent is not properly set up - activity is not fully initialized");
        }
        super.startActivity(intent);
    }

    /**
     * Delegates to the helper; before onCreateInternal or in legacyMode it only logs, and the
     * fragment is not shown.
     */
    public void replaceFragment(Fragment fragment, @IdRes int containerId) {
        if (activityHelper != null) {
            activityHelper.replaceFragment(fragment, containerId);
        } else {
            Log.w(getClass().getSimpleName(), "Can not replace fragment - activity is not fully initialized");
        }
    }

    /**
     * Replaces current fragment with given and provides correct extra with current configuration.
     *
     * @param fragment       target Fragment to replace
     * @param container_ID   replaces fragment that is inside this container
     * @param intent
     */
    public void replaceFragment(Fragment fragment, @IdRes int container_ID, Intent intent) {
        if (activityHelper != null) {
            activityHelper.replaceFragment(fragment, container_ID, intent);
        } else {
            Log.w(getClass().getSimpleName(), "Can not replace fragment - activity is not fully initialized");
        }
    }

    /**
     * Injects not null references and values stored in given object and it's superclasses into annotated fields.
     *
     * @param objectToLoadWithData target object to search for references and values
     */
    protected void loadData(Object objectToLoadWithData) {
        // A null target is ignored silently here, while storeData below logs it.
        if (dataBinder != null) {
            if (objectToLoadWithData != null) {
                dataBinder.loadData(objectToLoadWithData);
            }
        } else {
            Log.w(getClass().getSimpleName(), "Can not load data - activity is not fully initialized");
        }
    }

    /**
     * Stores data and references from annotated fields into given object.
     *
     * @param targetObject target object to store newly found data and references
     */
    protected void storeData(Object targetObject) {
        if (dataBinder != null) {
            if (targetObject != null) {
                dataBinder.storeData(targetObject);
            } else {
                Log.w(getClass().getSimpleName(), "Can not store data - target object is null");
            }
        } else {
            Log.w(getClass().getSimpleName(), "Can not store data - activity is not fully initialized");
        }
    }

    /**
     * Inflates through super first, so the binding helper and dataBinder see the new views;
     * binding is skipped while dataBinder is null.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        if (autoFindViews) activityBindingHelper.layoutDefined();
        if (bindingViews && dataBinder != null) {
            dataBinder.bindViews(activityBindingHelper);
        }
    }

    @SuppressWarnings("unchecked")
    @CallSuper
    protected void beforeCreate(Bundle savedInstanceState) {
        // Runs on every creation, but setAsDefault ignores repeat calls once a
        // TorvitecUncaughtExceptionHandler is the default.
        if(torvitecExceptionHandler) TorvitecUncaughtExceptionHandler.setAsDefault(torvitecExceptionIncludeConfig);
    }

    /**
     * The order matters. The crash handler is installed first, so failures in the setup that
     * follows are reported through it. The annotated layout is applied before onCreateInternal
     * binds views. The enhancement helper gets onCreate only after onCreateInternal has built it.
     */
    @CallSuper
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        beforeCreate(savedInstanceState);

        if (autoFindViews) activityBindingHelper.applyLayout();

        if (!legacyMode) {
            onCreateInternal(savedInstanceState);

            activityEnhancementHelper.onCreate(savedInstanceState);
        }
    }

    /**
     * Chooses the helper kind by precedence: an object, then an asset path, then a raw resource.
     * The saved-state keys let the object or asset helper be picked even when the fields are
     * unset; for example, with configuration and configurationAsset both null and a bundle holding
     * extra_configuration_path, the result is ActivityHelperWithAssets(this, null).
     */
    protected void onCreateInternal(Bundle savedInstanceState) {
        if (configuration != null || (savedInstanceState != null && savedInstanceState.containsKey("extra_configuration_object"))) {
            activityHelper = new ActivityHelperWithObject(this, configuration);
        } else if (configurationAsset != null || (savedInstanceState != null && savedInstanceState.containsKey("extra_configuration_path"))) {
            activityHelper = new ActivityHelperWithAssets(this, configurationAsset);
        } else {
            activityHelper = new ActivityHelperWithRes(this, configurationRes);
        }
        activityHelper.onCreate(getIntent());

        // Needs the Torvitec taken from activityHelper, so it must follow activityHelper.onCreate.
        activityEnhancementHelper = new ActivityEnhancementHelper(this, activityHelper.getTorvitec());

        if (bindingViews) {
            dataBinder.bindViews(activityBindingHelper);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Looks for @OptionsMenu on the runtime class by reflection; its value is the menu
        // resource to inflate, and returning true makes the menu show.
        if (getClass().isAnnotationPresent(OptionsMenu.class)) {
            OptionsMenu optionsMenu = getClass().getAnnotation(OptionsMenu.class);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(optionsMenu.value(), menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item is consumed only when onUpOptionMenuSelected returns true; otherwise
        // it falls through to super.
        if (item.getItemId() == android.R.id.home && onUpOptionMenuSelected()) return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * NavUtils finishes this activity and goes to its declared parent; override this and return
     * false to let super.onOptionsItemSelected handle home instead.
     */
    public boolean onUpOptionMenuSelected() {
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called after onCreate and onStart, so the helpers exist here unless legacyMode kept them
        // null.
        if (activityHelper != null) {
            activityHelper.onRestoreInstanceState(savedInstanceState);
        }
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * This and the forwarders below follow one pattern: super runs first, and the enhancement
     * helper is called only once onCreateInternal has built it.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onStart();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onRestart();
        }
    }

    @Override
    public void onStateNotSaved() {
        super.onStateNotSaved();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onStateNotSaved();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onResume();
        }
    }

    public void onPostResume() {
        super.onPostResume();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onPostResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super saves the view state first; then each helper adds its own entries to the same
        // bundle.
        super.onSaveInstanceState(outState);
        if (activityHelper != null) {
            activityHelper.onSaveInstanceState(outState);
        }
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onConfigurationChanged(newConfig);
        }
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onTrimMemory(level);
        }
    }

    @Override
    public void onBackPressed() {
        // The enhancement helper gets first refusal: if it returns true the press is consumed and
        // the default back handling in super is skipped.
        if (activityEnhancementHelper == null || !activityEnhancementHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void onUserInteraction() {
        super.onUserInteraction();
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onUserInteraction();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onOptionsMenuClosed(menu);
        }
    }

    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onContextMenuClosed(menu);
        }
    }

    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onSupportActionModeStarted(mode);
        }
    }

    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        if (activityEnhancementHelper != null) {
            activityEnhancementHelper.onSupportActionModeFinished(mode);
        }
    }

    /**
     * Returns null until onCreateInternal has run, and always in legacyMode.
     */
    public Torvitec getTorvitec() {
        if (activityHelper != null) {
            return activityHelper.getTorvitec();
        }
        return null;
    }

    protected ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    protected ActivityEnhancementHelper getActivityEnhancementHelper() {
        return activityEnhancementHelper;
    }

    /**
     * Process-wide default handler. It wraps an uncaught throwable in a TorvitecUncaughtException
     * describing the Torvitec state and passes that to the previously installed handler.
     */
    private static class TorvitecUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        /**
         * Puts each report field on its own indented line.
         */
        private static final String EXCEPTION_CONFIG_SEPARATOR = "\n ";

        /**
         * The handler that was the default before this one; it may be null, in which case
         * uncaughtException exits the process.
         */
        private Thread.UncaughtExceptionHandler oldHandler;
        private boolean torvitecExceptionIncludeConfig;

        private TorvitecUncaughtExceptionHandler(Thread.UncaughtExceptionHandler oldHandler, boolean torvitecExceptionIncludeConfig) {
            this.oldHandler = oldHandler;
            this.torvitecExceptionIncludeConfig = torvitecExceptionIncludeConfig;
        }

        /**
         * The instanceof check keeps the chain one level deep: the first activity wraps the
         * previous handler and later calls leave it as it is, so the includeConfig flag of the
         * first caller stays in effect.
         */
        public static void setAsDefault(boolean torvitecExceptionIncludeConfig) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (!(handler instanceof TorvitecUncaughtExceptionHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new TorvitecUncaughtExceptionHandler(handler, torvitecExceptionIncludeConfig));
            }
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // An exception that is already a TorvitecUncaughtException is passed on unchanged, so
            // it is not wrapped twice.
            if (!(ex instanceof TorvitecUncaughtException)) {
                StringBuilder builder = new StringBuilder();
                builder.append("Uncaught exception for following configuration: ");
                builder.append(EXCEPTION_CONFIG_SEPARATOR);
                // getTorvitec is re-evaluated on each call and yields null when Torvitec has not been
                // initialised.
                if (getTorvitec() != null) {
                    builder.append("Torvitec version: ");
                    builder.append(getTorvitec().getVersion());
                    builder.append(EXCEPTION_CONFIG_SEPARATOR);
                    builder.append("First install: ");
                    builder.append(getTorvitec().isFirstInstall());
                    builder.append(EXCEPTION_CONFIG_SEPARATOR);
                    builder.append("Updated: ");
                    builder.append(getTorvitec().isUpdated());
                    builder.append(EXCEPTION_CONFIG_SEPARATOR);
                    builder.append("App version: ");
                    builder.append(getTorvitec().getNewAppVersion());
                    builder.append(EXCEPTION_CONFIG_SEPARATOR);
                    builder.append("Old app version: ");
                    builder.append(getTorvitec().getOldAppVersion());
                    builder.append(EXCEPTION_CONFIG_SEPARATOR);
                    builder.append("Loaded extensions: ");
                    // LinkedHashSet keeps load order and drops repeats; for example, extensions a
                    // 1.0 and b 2 join as "a v1.0, b v2".
                    Set<String> loadedName = new LinkedHashSet<>();
                    for (ExtensionManager.Extension extension : getTorvitec().getLoadedExtensions()) {
                        loadedName.add(extension.getName() + " v" + extension.getVersion());
                    }
                    builder.append(TextUtils.join(", ", loadedName));
                    if (torvitecExceptionIncludeConfig) {
                        builder.append(EXCEPTION_CONFIG_SEPARATOR);
                        builder.append("Configuration: ");
                        builder.append(getTorvitec().getConfiguration());
                    }
                } else {
                    builder.append("Torvitec not initialized");
                }

                TorvitecUncaughtException torvitecException = new TorvitecUncaughtException(builder.toString(), ex);

                // With no earlier handler to report to, the process ends with exit status 2.
                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, torvitecException);
                } else {
                    System.exit(2);
                }
            } else {
                oldHandler.uncaughtException(thread, ex);
            }
        }

        /**
         * Swallows TorvitecRuntimeException and returns null, so the report can still be built when
         * no default instance exists.
         */
        public Torvitec getTorvitec() {
            try {
                return Torvitec.getDefault();
            } catch (TorvitecRuntimeException ex) {
                // ignore
            }
            return null;
        }
    }

}
