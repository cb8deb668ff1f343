/*
 * Persists and restores an activity's SaveState-annotated fields through instance-state bundles.
 * Each working callback walks the fields that ReflectionUtils.getAllFields returns for the
 * activity's class, with Activity.class as second argument, and hands every annotated field with
 * its annotation to the SaveStateHelper: saveState on save, readState on create and restore,
 * releaseState on a finishing destroy. The helper must be set through setSaveStateHelper before
 * these callbacks run.
 */
package pl.torvitec.core.ui.enhancers.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;

import java.lang.reflect.Field;

import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.core.ui.annotations.SaveState;
import pl.torvitec.core.ui.enhancers.ActivityEnhancer;
import pl.torvitec.core.ui.helpers.activity.state.SaveStateHelper;

public class SaveStateActivityEnhancer implements ActivityEnhancer {

    /**
     * Injected via setSaveStateHelper; null until then, so a callback reaching an annotated field
     * would throw a NullPointerException.
     */
    private SaveStateHelper saveStateHelper;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Null on a first creation, so only a recreated activity reads values back.
        if (savedInstanceState != null) {
            // Example: a subclass with one annotated field gets exactly one readState call per
            // pass, given that field, its annotation and this bundle.
            for (Field field : ReflectionUtils.getAllFields(activity.getClass(), Activity.class)) {
                if (field.isAnnotationPresent(SaveState.class)) {
                    SaveState annotation = field.getAnnotation(SaveState.class);
                    saveStateHelper.readState(activity, field, annotation, savedInstanceState);
                }
            }
        }
    }

    @Override
    public void onPostCreate(Activity activity, Bundle savedInstanceState) {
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
    public void onDestroy(Activity activity) {
        // A finishing activity is never restored, so nothing reads its saved huge values again.
        if (activity.isFinishing()) {
            // A destroy for a configuration change skips this loop, so state saved for the
            // recreated activity is kept.
            for (Field field : ReflectionUtils.getAllFields(activity.getClass(), Activity.class)) {
                if (field.isAnnotationPresent(SaveState.class)) {
                    SaveState annotation = field.getAnnotation(SaveState.class);
                    saveStateHelper.releaseState(activity, field, annotation);
                }
            }
        }
    }

    @Override
    public void onTrimMemory(Activity activity, int level) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        // Every annotated field is written on each save, whether or not its value changed.
        for (Field field : ReflectionUtils.getAllFields(activity.getClass(), Activity.class)) {
            if (field.isAnnotationPresent(SaveState.class)) {
                SaveState annotation = field.getAnnotation(SaveState.class);
                saveStateHelper.saveState(activity, field, annotation, outState);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // Android passes this callback the same bundle that onCreate received, so each annotated
        // field is read twice on recreation.
        if (savedInstanceState != null) {
            for (Field field : ReflectionUtils.getAllFields(activity.getClass(), Activity.class)) {
                if (field.isAnnotationPresent(SaveState.class)) {
                    SaveState annotation = field.getAnnotation(SaveState.class);
                    saveStateHelper.readState(activity, field, annotation, savedInstanceState);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    @Override
    public void onSupportActionModeStarted(Activity activity, ActionMode actionMode) {
    }

    @Override
    public void onSupportActionModeFinished(Activity activity, ActionMode actionMode) {
    }

    @Override
    public void onStateNotSaved(Activity activity) {
    }

    @Override
    public void onUserInteraction(Activity activity) {
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Never consumes the back press.
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Activity activity, Menu menu) {
    }

    @Override
    public void onContextMenuClosed(Activity activity, Menu menu) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    /**
     * Must run before the first lifecycle callback; a later call replaces the helper for all
     * following callbacks.
     */
    public void setSaveStateHelper(SaveStateHelper saveStateHelper) {
        this.saveStateHelper = saveStateHelper;
    }

}
