/*
 * Carries a raw resource id for the configuration between activities, saved state and fragments,
 * and builds the Torvitec instance from it. The id comes from the constructor or, while still
 * null, from a bundle given to onCreate or onRestoreInstanceState. onCreate() passes it, possibly
 * null, to Torvitec.create and injects dependencies into the activity. prepareIntent,
 * onSaveInstanceState and replaceFragment write it out under the shared key.
 */
package pl.torvitec.core.ui.helpers.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.RawRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.exceptions.TorvitecActivityException;
import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.core.ui.helpers.activity.ActivityHelper;

public class ActivityHelperWithRes implements ActivityHelper {

    /**
     * Both constants are the same string, so saved state and fragment arguments are read back with
     * EXTRA_CONFIGURATION_RES_ID.
     */
    public static final String EXTRA_CONFIGURATION_RES_ID = "extra_configuration_id";
    public static final String EXTRA_CONFIGURATION_KEY = "extra_configuration_id";

    private Activity activity;
    /**
     * Integer rather than int, so null can mean no configuration and stays distinct from id 0.
     */
    private Integer configuration;
    private Torvitec torvitec;

    public ActivityHelperWithRes(TorvitecActivity activity) {
        this.activity = activity;
    }

    public ActivityHelperWithRes(TorvitecActivity activity, @RawRes Integer configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    @Override
    public void prepareIntent(Intent intent) {
        if(configuration != null) {
            intent.putExtra(EXTRA_CONFIGURATION_RES_ID, configuration);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        prepareIntent(intent);
        activity.startActivity(intent);
    }

    @Override
    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(activity, clazz));
    }

    /**
     * getTorvitec returns null until this has run. Each call creates a new Torvitec, and configuration
     * may still be null here.
     */
    public Torvitec onCreate() {
        torvitec = Torvitec.create(activity, configuration);
        torvitec.getContextManager().injectDependencies(activity, TorvitecActivity.class);
        return torvitec;
    }

    @Override
    public Torvitec onCreate(Intent intent) {
        // When the intent has no extras, getExtras() is null and the lookup below is skipped.
        return onCreate(intent.getExtras());
    }

    @Override
    public Torvitec onCreate(Bundle savedInstanceState) {
        // An id already set wins, and bundles only fill a null field. containsKey is checked
        // because getInt returns 0 for a missing key, which would otherwise become id 0 instead of
        // null.
        if(savedInstanceState != null && configuration == null) {
            configuration = savedInstanceState.containsKey(EXTRA_CONFIGURATION_RES_ID)
                    ? savedInstanceState.getInt(EXTRA_CONFIGURATION_RES_ID) : null;
        }
        return onCreate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(configuration != null) {
            outState.putInt(EXTRA_CONFIGURATION_KEY, configuration);
        }
    }

    @Override
    public Torvitec onRestoreInstanceState(Bundle instanceState) {
        // Restoring builds a fresh Torvitec, replacing the one made in onCreate.
        return onCreate(instanceState);
    }

    @Override
    public void replaceFragment(Fragment fragment, @IdRes int containerId, Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras == null) {
            throw new TorvitecActivityException("Can not replace fragment without intent 'extras'! You can provide configuration using different method.");
        }

        // This overwrites the field every time, with null when the extras lack the key, which then
        // drops it from later intents, saved state and fragment arguments.
        configuration = extras.containsKey(EXTRA_CONFIGURATION_RES_ID) ? extras.getInt(EXTRA_CONFIGURATION_RES_ID) : null;
        replaceFragment(fragment, containerId);
    }

    @Override
    public void replaceFragment(Fragment fragment, @IdRes int containerId) {
        Bundle args = fragment.getArguments();
        // Existing arguments are kept and extended.
        if(args == null) {
            args = new Bundle();
        }

        if(configuration != null) {
            // The null check guards the unboxing that putInt needs.
            args.putInt(EXTRA_CONFIGURATION_KEY, configuration);
        }
        // The cast below needs a FragmentActivity, and commit only schedules the replace.
        fragment.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    @Override
    public Torvitec getTorvitec() {
        return torvitec;
    }
}
