/*
 * Provides activity lifecycle hooks for analytics, almost all of them empty, because screen events
 * are reported per fragment by the fragment enhancer. The only behavior is a debug note when an
 * activity class carries the Analyse annotation, since no code here reads it.
 */
package pl.torvitec.firebase.analytics.enhancers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;

import pl.torvitec.core.logger.Log;
import pl.torvitec.core.ui.enhancers.ActivityEnhancer;
import pl.torvitec.firebase.analytics.annotations.Analyse;

/**
 * Holds no fields, so one instance can serve any number of activities.
 */
public class AnalyticsActivityEnhancer implements ActivityEnhancer {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {
        // Checks on every start, so the note repeats each time such an activity starts. The
        // annotation's screen name and skip values are never read.
        if (activity.getClass().isAnnotationPresent(Analyse.class)) {
            Log.d(getClass().getSimpleName(), "Analyse annotation is not supported for Activity - events handled automatically");
        }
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

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onPostCreate(Activity activity, Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onTrimMemory(Activity activity, int level) {

    }

    @Override
    public void onContextMenuClosed(Activity activity, Menu menu) {

    }

    @Override
    public void onOptionsMenuClosed(Activity activity, Menu menu) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onUserInteraction(Activity activity) {

    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Returns false on every back press; this enhancer takes no part in back navigation.
        return false;
    }

    @Override
    public void onStateNotSaved(Activity activity) {

    }

    @Override
    public void onSupportActionModeStarted(Activity activity, ActionMode mode) {

    }

    @Override
    public void onSupportActionModeFinished(Activity activity, ActionMode mode) {

    }
}
