package pl.torvitec.core.ui.helpers.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;

import pl.torvitec.core.Torvitec;

/**
 * Passes a Torvitec configuration along to started activities, saved state and fragments. The
 * onCreate variants build the Torvitec instance that getTorvitec later returns.
 */
public interface ActivityHelper {

    void prepareIntent(Intent intent);

    void startActivity(Intent intent);

    void startActivity(Class<? extends Activity> clazz);

    Torvitec onCreate(Intent intent);

    Torvitec onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    Torvitec onRestoreInstanceState(Bundle instanceState);

    Torvitec getTorvitec();

    void replaceFragment(Fragment fragment, @IdRes int containerId, Intent intent);

    void replaceFragment(Fragment fragment, @IdRes int containerId);
}
