/*
 * Callback contract mirroring an activity's lifecycle and UI events, each method taking the
 * activity so one enhancer can act on whichever activity calls it. The implementations here keep
 * state in fields set during onCreate, so sharing one instance lets a later onCreate overwrite
 * that state.
 */
package pl.torvitec.core.ui.enhancers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;

public interface ActivityEnhancer {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onPostCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPostResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onTrimMemory(Activity activity, int level);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onSupportActionModeStarted(Activity activity, ActionMode actionMode);

    void onSupportActionModeFinished(Activity activity, ActionMode actionMode);

    void onStateNotSaved(Activity activity);

    void onUserInteraction(Activity activity);

    /**
     * Returns true when the enhancer consumed the press; the implementations here return false
     * otherwise.
     */
    boolean onBackPressed(Activity activity);

    void onOptionsMenuClosed(Activity activity, Menu menu);

    void onContextMenuClosed(Activity activity, Menu menu);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

}
