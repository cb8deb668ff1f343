/*
 * Applies the same registration scheme to support-library Fragments. A fragment that implements
 * ModelChangeListener is registered with the ModelChangeListenersManager in onActivityCreated and
 * unregistered in onDestroy, while onCreate and the other hooks do nothing. The manager is set
 * through a setter before callbacks arrive.
 */
package pl.torvitec.database.ui.enhancers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import pl.torvitec.core.ui.enhancers.FragmentEnhancer;
import pl.torvitec.database.listeners.ModelChangeListener;
import pl.torvitec.database.managers.impl.ModelChangeListenersManager;

/**
 * A {@link FragmentEnhancer} that registers and unregisters Fragments in the {@link ModelChangeListenersManager}
 * automatically if the Fragment implements {@link ModelChangeListener} interface.
 */
public class ModelChangeListenerFragmentEnhancer implements FragmentEnhancer {

    /**
     * Null until the setter runs, so onActivityCreated or onDestroy for a listener fragment would
     * throw a NullPointerException before then.
     */
    private ModelChangeListenersManager modelChangeListenersManager;

    @Override
    public void onCreate(Fragment fragment, Bundle savedInstanceState) {

    }

    /**
     * Registration happens here rather than in the empty onCreate. A fragment destroyed before
     * onActivityCreated runs still reaches unregisterListener in onDestroy without ever having
     * been registered.
     */
    @Override
    public void onActivityCreated(Fragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof ModelChangeListener) {
            modelChangeListenersManager.registerListener((ModelChangeListener) fragment);
        }
    }

    @Override
    public void onDestroy(Fragment fragment) {
        // This pairs with onActivityCreated, and the same instanceof test keeps fragments that are
        // not listeners away from the manager.
        if (fragment instanceof ModelChangeListener) {
            modelChangeListenersManager.unregisterListener((ModelChangeListener) fragment);
        }
    }

    @Override
    public void onStart(Fragment fragment) {

    }

    @Override
    public void onResume(Fragment fragment) {

    }

    @Override
    public void onPause(Fragment fragment) {

    }

    @Override
    public void onStop(Fragment fragment) {

    }

    @Override
    public void onSaveInstanceState(Fragment fragment, Bundle outState) {

    }

    @Override
    public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {

    }

    @Override
    public void onViewStateRestored(Fragment fragment, Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Fragment fragment, Configuration newConfig) {

    }

    @Override
    public void onOptionsMenuClosed(Fragment fragment, Menu menu) {

    }

    public void setModelChangeListenersManager(final ModelChangeListenersManager modelChangeListenersManager) {
        this.modelChangeListenersManager = modelChangeListenersManager;
    }

}
