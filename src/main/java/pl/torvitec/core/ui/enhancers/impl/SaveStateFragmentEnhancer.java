/*
 * Mirrors the activity save-state enhancer for support Fragments: SaveState-annotated fields found
 * through ReflectionUtils.getAllFields are written to the outgoing bundle by saveState and read
 * back by readState. Reading happens in four callbacks, onCreate, onViewCreated, onActivityCreated
 * and onViewStateRestored, each skipped when the bundle is null, so one restore can apply the same
 * bundle to a field up to four times and readState must give the same result when repeated.
 * onDestroy and the remaining callbacks do nothing.
 */
package pl.torvitec.core.ui.enhancers.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import java.lang.reflect.Field;

import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.core.ui.annotations.SaveState;
import pl.torvitec.core.ui.enhancers.FragmentEnhancer;
import pl.torvitec.core.ui.helpers.activity.state.SaveStateHelper;

public class SaveStateFragmentEnhancer implements FragmentEnhancer {

    /**
     * Injected via setSaveStateHelper; it must be set before any callback meets an annotated
     * field.
     */
    private SaveStateHelper saveStateHelper;

    @Override
    public void onCreate(Fragment fragment, Bundle savedInstanceState) {
        // A null bundle means there is no earlier state, so nothing is read.
        if (savedInstanceState != null) {
            for (Field field : ReflectionUtils.getAllFields(fragment.getClass(), Activity.class)) {
                if (field.isAnnotationPresent(SaveState.class)) {
                    SaveState annotation = field.getAnnotation(SaveState.class);
                    saveStateHelper.readState(fragment, field, annotation, savedInstanceState);
                }
            }
        }
    }

    @Override
    public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
        // readState runs again with the same bundle once the fragment's view exists.
        if (savedInstanceState != null) {
            for (Field field : ReflectionUtils.getAllFields(fragment.getClass(), Activity.class)) {
                if (field.isAnnotationPresent(SaveState.class)) {
                    SaveState annotation = field.getAnnotation(SaveState.class);
                    saveStateHelper.readState(fragment, field, annotation, savedInstanceState);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Fragment fragment, Bundle savedInstanceState) {
        // Third read pass with the bundle, after the host activity has been created.
        if (savedInstanceState != null) {
            for (Field field : ReflectionUtils.getAllFields(fragment.getClass(), Activity.class)) {
                if (field.isAnnotationPresent(SaveState.class)) {
                    SaveState annotation = field.getAnnotation(SaveState.class);
                    saveStateHelper.readState(fragment, field, annotation, savedInstanceState);
                }
            }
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
    public void onDestroy(Fragment fragment) {
    }

    @Override
    public void onSaveInstanceState(Fragment fragment, Bundle outState) {
        // Writes every annotated field on each save, whether or not its value changed.
        for (Field field : ReflectionUtils.getAllFields(fragment.getClass(), Activity.class)) {
            if (field.isAnnotationPresent(SaveState.class)) {
                SaveState annotation = field.getAnnotation(SaveState.class);
                saveStateHelper.saveState(fragment, field, annotation, outState);
            }
        }
    }

    @Override
    public void onViewStateRestored(Fragment fragment, Bundle savedInstanceState) {
        // Fourth read pass; together with onCreate, onViewCreated and onActivityCreated this makes
        // up to four readState calls per field on one restore.
        if (savedInstanceState != null) {
            for (Field field : ReflectionUtils.getAllFields(fragment.getClass(), Activity.class)) {
                if (field.isAnnotationPresent(SaveState.class)) {
                    SaveState annotation = field.getAnnotation(SaveState.class);
                    saveStateHelper.readState(fragment, field, annotation, savedInstanceState);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Fragment fragment, Configuration newConfig) {
    }

    @Override
    public void onOptionsMenuClosed(Fragment fragment, Menu menu) {
    }

    /**
     * Replaces the helper for every later callback on this enhancer.
     */
    public void setSaveStateHelper(SaveStateHelper saveStateHelper) {
        this.saveStateHelper = saveStateHelper;
    }

}
