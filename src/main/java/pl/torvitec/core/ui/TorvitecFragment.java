/*
 * Supplies a generic support-library Fragment base that sets up a configuration helper, builds and
 * binds its view, inflates an annotation-declared options menu and passes lifecycle callbacks to
 * an enhancement helper. onCreate creates fragmentHelper and then a FragmentEnhancementHelper from
 * that helper's Torvitec. onCreateView later creates the binding helper, applies the layout and
 * binds views through the injected DataBinder. loadInBackground reports through the overridable
 * loading hooks, while executeAsync just runs a Runnable off the calling thread.
 */
package pl.torvitec.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.annotations.OptionsMenu;
import pl.torvitec.core.ui.helpers.LoadingScreenHelper;
import pl.torvitec.core.ui.helpers.binding.DataBinder;
import pl.torvitec.core.ui.helpers.binding.impl.FragmentBindingHelper;
import pl.torvitec.core.ui.helpers.fragment.FragmentEnhancementHelper;
import pl.torvitec.core.ui.helpers.fragment.FragmentHelper;
import pl.torvitec.core.ui.helpers.fragment.impl.FragmentHelperWithAssets;
import pl.torvitec.core.ui.helpers.fragment.impl.FragmentHelperWithObject;
import pl.torvitec.core.ui.helpers.fragment.impl.FragmentHelperWithRes;
import pl.torvitec.core.utils.SimpleThreadTask;

/**
 * Fragment counterpart of TorvitecActivity. The configuration helper is chosen from the arguments in
 * onCreate. Most methods below require onCreate to have run, because fragmentHelper and
 * fragmentEnhancementHelper are assigned there.
 */
public class TorvitecFragment<T> extends Fragment implements LoadingScreen<T> {

    /**
     * Must be set before onCreateView when bindingViews is true, and before loadData or storeData
     * are called.
     */
    @Inject
    private DataBinder dataBinder;

    /**
     * Picked from the arguments; it prepares outgoing intents, saves and restores state and
     * supplies the Torvitec.
     */
    private FragmentHelper fragmentHelper;
    private FragmentEnhancementHelper fragmentEnhancementHelper;
    /**
     * Null until onCreateView creates it and replaced each time the view is recreated;
     * setContentView does nothing while it is null.
     */
    private FragmentBindingHelper fragmentBindingHelper;

    /**
     * Both flags are read in onCreateView, so changing them afterwards only affects setContentView
     * or the next view creation.
     */
    private boolean autoFindViews = true;
    private boolean bindingViews = true;

    /**
     * Routes the helper's callbacks through this fragment's overridable hooks.
     */
    private LoadingScreenHelper<T> loadingScreenHelper = new LoadingScreenHelper<T>() {
        @Override
        public void onStartLoading() {
            TorvitecFragment.this.onStartLoading();
        }

        @Override
        public void onFinishedLoading(T result) {
            TorvitecFragment.this.onFinishedLoading(result);
        }
    };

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
     * Works like the activity's runner: the runnable arrives as params[0] and no result is
     * delivered back.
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
        // Uses the host activity as the Intent context, so it must be called while attached; the
        // override below adds the configuration extra.
        startActivity(new Intent(getActivity(), activityClass));
    }

    @Override
    public void startActivity(Intent intent) {
        fragmentHelper.prepareIntent(intent);
        super.startActivity(intent);
    }

    /**
     * Injects not null references and values stored in given object and it's superclasses into annotated fields.
     *
     * @param objectToLoadWithData target object to search for references and values
     */
    protected void loadData(Object objectToLoadWithData) {
        dataBinder.loadData(objectToLoadWithData);
    }

    /**
     * Stores data and references from annotated fields into given object.
     *
     * @param targetObject target object to store newly found data and references
     */
    protected void storeData(Object targetObject) {
        dataBinder.storeData(targetObject);
    }

    /**
     * Without autoFindViews, or before onCreateView has created the binding helper, the call is
     * ignored.
     */
    public void setContentView(@LayoutRes int layoutRes) {
        if (autoFindViews && fragmentBindingHelper != null) {
            fragmentBindingHelper.inflateView(layoutRes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declaring the options menu is required, or the framework never calls onCreateOptionsMenu
        // for this fragment.
        if (getClass().isAnnotationPresent(OptionsMenu.class)) {
            setHasOptionsMenu(true);
        }

        fragmentBindingHelper = new FragmentBindingHelper(this, inflater, container);

        // The layout is applied before binding, so bindViews finds the inflated views.
        if (autoFindViews) fragmentBindingHelper.applyLayout();

        if (bindingViews) dataBinder.bindViews(fragmentBindingHelper);

        return fragmentBindingHelper.getView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precedence matches the activity: the object key first, then the asset path, then the
        // raw-resource helper. For example, arguments holding both keys give
        // FragmentHelperWithObject, and null arguments give FragmentHelperWithRes.
        if (getArguments() != null && getArguments().containsKey("extra_configuration_object")) {
            fragmentHelper = new FragmentHelperWithObject(this);
        } else if (getArguments() != null && getArguments().containsKey("extra_configuration_path")) {
            fragmentHelper = new FragmentHelperWithAssets(this);
        } else {
            fragmentHelper = new FragmentHelperWithRes(this);
        }
        fragmentHelper.onCreate(savedInstanceState);

        // Takes the Torvitec from fragmentHelper, so it must follow fragmentHelper.onCreate.
        fragmentEnhancementHelper = new FragmentEnhancementHelper(this, fragmentHelper.getTorvitec());
        fragmentEnhancementHelper.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getClass().isAnnotationPresent(OptionsMenu.class)) {
            OptionsMenu optionsMenu = getClass().getAnnotation(OptionsMenu.class);
            // clear empties the menu handed in, which also drops items the host activity or other
            // fragments already added, leaving only this resource.
            menu.clear();
            inflater.inflate(optionsMenu.value(), menu);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // super runs first; then both helpers write into the same bundle.
        fragmentHelper.onSaveInstanceState(outState);
        fragmentEnhancementHelper.onSaveInstanceState(outState);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Called after onCreate and onCreateView, so both helpers exist by this point.
        fragmentHelper.onViewStateRestored(savedInstanceState);
        fragmentEnhancementHelper.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The forwarding below follows one pattern: super first, then the enhancement helper built
        // in onCreate.
        fragmentEnhancementHelper.onActivityCreated(savedInstanceState);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentEnhancementHelper.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        fragmentEnhancementHelper.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        fragmentEnhancementHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        fragmentEnhancementHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        fragmentEnhancementHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        fragmentEnhancementHelper.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        fragmentEnhancementHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);

        fragmentEnhancementHelper.onOptionsMenuClosed(menu);
    }

    public Torvitec getTorvitec() {
        return fragmentHelper.getTorvitec();
    }

    protected FragmentHelper getFragmentHelper() {
        return fragmentHelper;
    }

    protected FragmentEnhancementHelper getFragmentEnhancementHelper() {
        return fragmentEnhancementHelper;
    }

}
