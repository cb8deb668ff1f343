/*
 * Wires an activity's drawer from its NavigationDrawer annotation when it is created, and closes
 * an open drawer on back press. onCreate reads the annotation, looks up the DrawerLayout and, when
 * the activity implements the listener interfaces, registers it on the drawer and on the
 * navigation view. onBackPressed then uses the stored layout, gravity and flag. All other
 * callbacks do nothing.
 */
package pl.torvitec.core.ui.enhancers.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.view.Menu;

import pl.torvitec.core.ui.annotations.NavigationDrawer;
import pl.torvitec.core.ui.enhancers.ActivityEnhancer;

public class NavigationDrawerActivityEnhancer implements ActivityEnhancer {

    /**
     * Stays null until onCreate sees an annotated activity, which makes onBackPressed return
     * false.
     */
    private DrawerLayout drawerLayout;
    private boolean hideOnBackPressed;
    private int drawerGravity;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Class<?> activityClass = activity.getClass();

        // Without the annotation no field is written, so values from an earlier onCreate on this
        // instance remain.
        if (activityClass.isAnnotationPresent(NavigationDrawer.class)) {
            NavigationDrawer navigationDrawer = activityClass.getAnnotation(NavigationDrawer.class);

            drawerLayout = (DrawerLayout) activity.findViewById(navigationDrawer.drawerLayoutId());
            // The annotation defaults this to true, so annotated activities close the drawer on
            // back unless they opt out.
            hideOnBackPressed = navigationDrawer.hideOnBackPressed();
            drawerGravity = navigationDrawer.drawerGravity();

            // The activity itself becomes the drawer listener only when it implements
            // DrawerListener.
            if (activity instanceof DrawerLayout.DrawerListener) {
                drawerLayout.addDrawerListener((DrawerLayout.DrawerListener) activity);
            }

            int navigationViewId = navigationDrawer.navigationViewId();

            // Both conditions are needed: a navigationViewId of 0, the annotation default, skips
            // the lookup entirely.
            if (activity instanceof NavigationView.OnNavigationItemSelectedListener && navigationViewId != 0) {
                NavigationView navigationView = (NavigationView) activity.findViewById(navigationViewId);
                navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) activity);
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
    }

    @Override
    public void onTrimMemory(Activity activity, int level) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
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
        // Example: flag true and drawer open at START give closeDrawer(START) and true; a closed
        // drawer, a false flag or a null layout give false.
        if (hideOnBackPressed && drawerLayout != null && drawerLayout.isDrawerOpen(drawerGravity)) {
            drawerLayout.closeDrawer(drawerGravity);
            return true;
        }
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

}
