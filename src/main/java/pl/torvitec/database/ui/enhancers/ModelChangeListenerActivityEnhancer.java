/*
 * Ties an activity's registration in a ModelChangeListenersManager to its lifecycle. An activity
 * that implements ModelChangeListener is passed to registerListener when it is created and to
 * unregisterListener when it is destroyed. Activities that do not implement the interface are
 * ignored, and every other lifecycle hook does nothing. The manager comes in through a setter and
 * must be supplied before the first callback arrives.
 */
package pl.torvitec.database.ui.enhancers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;

import pl.torvitec.core.ui.enhancers.ActivityEnhancer;
import pl.torvitec.database.listeners.ModelChangeListener;
import pl.torvitec.database.managers.impl.ModelChangeListenersManager;

/**
 * An {@link ActivityEnhancer} that registers and unregisters Activities that have implemented {@link ModelChangeListener}
 * interface in {@link ModelChangeListenersManager} automatically.
 */
public class ModelChangeListenerActivityEnhancer implements ActivityEnhancer {

    /**
     * One manager serves every activity this enhancer sees. It stays null until
     * setModelChangeListenersManager runs, so onCreate or onDestroy on a listener activity before
     * then throws a NullPointerException.
     */
    private ModelChangeListenersManager modelChangeListenersManager;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The instanceof check lets one enhancer serve all activities: only those implementing
        // ModelChangeListener are cast and registered, and the rest pass through untouched.
        if (activity instanceof ModelChangeListener) {
            modelChangeListenersManager.registerListener((ModelChangeListener) activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // This uses the same test as onCreate, so each activity registered there is unregistered
        // here at the end of its lifecycle. Without this call the manager is never told the
        // activity has gone.
        if (activity instanceof ModelChangeListener) {
            modelChangeListenersManager.unregisterListener((ModelChangeListener) activity);
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPostResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public boolean onBackPressed(Activity activity) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onPostCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStateNotSaved(Activity activity) {

    }

    @Override
    public void onSupportActionModeStarted(Activity activity, ActionMode mode) {

    }

    @Override
    public void onUserInteraction(Activity activity) {

    }

    @Override
    public void onSupportActionModeFinished(Activity activity, ActionMode mode) {

    }

    @Override
    public void onTrimMemory(Activity activity, int level) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onContextMenuClosed(Activity activity, Menu menu) {

    }

    @Override
    public void onOptionsMenuClosed(Activity activity, Menu menu) {

    }

    /**
     * Call this before the enhancer receives lifecycle callbacks. If the manager is replaced
     * later, onDestroy unregisters an activity from the new manager even though it was registered
     * with the old one.
     */
    public void setModelChangeListenersManager(final ModelChangeListenersManager modelChangeListenersManager) {
        this.modelChangeListenersManager = modelChangeListenersManager;
    }

}
