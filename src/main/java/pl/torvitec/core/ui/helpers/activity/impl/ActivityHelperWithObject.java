/*
 * Carries a Configuration object between activities, saved state and fragments as a Serializable
 * extra, and builds the Torvitec instance from it. The field comes from the constructor or, while
 * still null, from a bundle passed to onCreate or onRestoreInstanceState. onCreate() then hands it
 * to Torvitec.create and injects dependencies into the activity. prepareIntent,
 * onSaveInstanceState and replaceFragment write it out again under the shared key.
 */
package pl.torvitec.core.ui.helpers.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.TorvitecActivityException;
import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.core.ui.helpers.activity.ActivityHelper;

public class ActivityHelperWithObject implements ActivityHelper {

    /**
     * Both constants are the same string, so values stored under EXTRA_CONFIGURATION_KEY are read
     * back through EXTRA_CONFIGURATION.
     */
    public static final String EXTRA_CONFIGURATION = "extra_configuration_object";
    public static final String EXTRA_CONFIGURATION_KEY = "extra_configuration_object";

    private Activity activity;
    private Configuration configuration;
    private Torvitec torvitec;

    public ActivityHelperWithObject(TorvitecActivity activity) {
        this.activity = activity;
    }

    public ActivityHelperWithObject(TorvitecActivity activity, Configuration configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    @Override
    public void prepareIntent(Intent intent) {
        if(configuration != null) {
            // This cast throws ClassCastException when the Configuration implementation is not
            // Serializable; the same cast appears in onSaveInstanceState and replaceFragment.
            intent.putExtra(EXTRA_CONFIGURATION, (Serializable) configuration);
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
     * is still null if neither the constructor nor a bundle supplied one.
     */
    public Torvitec onCreate() {
        // Injection needs the instance that create has just stored, and the helper keeps that
        // instance for getTorvitec.
        torvitec = Torvitec.create(activity, configuration);
        torvitec.getContextManager().injectDependencies(activity, TorvitecActivity.class);
        return torvitec;
    }

    @Override
    public Torvitec onCreate(Intent intent) {
        // A null getExtras() result is handled by the bundle overload, which then skips the
        // lookup.
        return onCreate(intent.getExtras());
    }

    @Override
    public Torvitec onCreate(Bundle savedInstanceState) {
        // A configuration already set by the constructor or an earlier call wins; bundles only
        // fill a null field.
        if(savedInstanceState != null && configuration == null) {
            Serializable serializable = savedInstanceState.getSerializable(EXTRA_CONFIGURATION);
            // A missing key or a value of another type leaves configuration null, and
            // Torvitec.create then receives null.
            if(serializable != null && serializable instanceof Configuration) {
                configuration = (Configuration) serializable;
            }
        }
        return onCreate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(configuration != null) {
            outState.putSerializable(EXTRA_CONFIGURATION_KEY, (Serializable) configuration);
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

        Serializable serializable = extras.getSerializable(EXTRA_CONFIGURATION);
        // A missing extra, or one that is not a Configuration, keeps the current configuration
        // instead of clearing it.
        if(serializable != null && serializable instanceof Configuration) {
            configuration = (Configuration) serializable;
        }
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
            args.putSerializable(EXTRA_CONFIGURATION_KEY, (Serializable) configuration);
        }
        // Arguments are set before the transaction. The cast needs a FragmentActivity, and commit
        // only schedules the replace.
        fragment.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    @Override
    public Torvitec getTorvitec() {
        return torvitec;
    }
}
