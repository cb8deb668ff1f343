package pl.torvitec.core.ui.helpers.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pl.torvitec.core.Torvitec;

/**
 * Creates a Torvitec instance for a fragment and carries its configuration into started activities
 * and saved state.
 */
public interface FragmentHelper {
    Torvitec onCreate();

    Torvitec onCreate(Bundle savedInstanceState);

    void prepareIntent(Intent intent);

    void startActivity(Intent intent);

    void startActivity(Class<? extends Activity> activityClass);

    void onSaveInstanceState(Bundle outState);

    Torvitec onViewStateRestored(Bundle savedInstanceState);

    Torvitec getTorvitec();
}
