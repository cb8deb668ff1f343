/*
 * Creates the Torvitec instance for a fragment from a Configuration object, and passes that object
 * on to started activities and to saved state as a Serializable extra. onCreate first settles the
 * configuration, preferring the constructor value over one found in the bundle, then builds
 * Torvitec and injects dependencies into the fragment. prepareIntent and onSaveInstanceState write
 * the object under the key that onCreate reads.
 */
package pl.torvitec.core.ui.helpers.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.core.ui.helpers.fragment.FragmentHelper;

public class FragmentHelperWithObject implements FragmentHelper {
    /**
     * This is the same key string FragmentHelperWithAssets uses, so a bundle written there holds a
     * String here; the instanceof check in onCreate rejects it and the configuration stays null.
     */
    public static final String EXTRA_CONFIGURATION_KEY = "extra_configuration_path";
    private Fragment fragment;
    private Configuration configuration;
    private Torvitec torvitec;

    public FragmentHelperWithObject(TorvitecFragment fragment) {
        this.fragment = fragment;
    }

    public FragmentHelperWithObject(TorvitecFragment fragment, Configuration configuration) {
        this(fragment);
        this.configuration = configuration;
    }

    @Override
    public Torvitec onCreate() {
        return onCreate(fragment.getArguments());
    }

    @Override
    public Torvitec onCreate(Bundle arguments) {
        if (arguments != null && configuration == null) {
            Serializable object = arguments.getSerializable(EXTRA_CONFIGURATION_KEY);
            // Any value that is not a Configuration is ignored, which leaves configuration null
            // for Torvitec.create.
            if (object != null && object instanceof Configuration) {
                configuration = (Configuration) object;
            }
        }

        // This creates a new Torvitec instance on every call, including calls from
        // onViewStateRestored().
        torvitec = Torvitec.create(fragment.getActivity(), configuration);
        // Dependencies are injected through the default Torvitec's context manager, not through
        // the instance just created.
        Torvitec.getDefault().getContextManager().injectDependencies(fragment, TorvitecFragment.class);

        return torvitec;
    }

    @Override
    public void prepareIntent(Intent intent) {
        if (configuration != null) {
            // The cast needs the runtime Configuration to be Serializable; otherwise it throws
            // ClassCastException.
            intent.putExtra(EXTRA_CONFIGURATION_KEY, (Serializable) configuration);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        prepareIntent(intent);
        fragment.startActivity(intent);
    }

    @Override
    public void startActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(fragment.getActivity(), activityClass));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (configuration != null) {
            outState.putSerializable(EXTRA_CONFIGURATION_KEY, (Serializable) configuration);
        }
    }

    @Override
    public Torvitec onViewStateRestored(Bundle savedInstanceState) {
        // A null bundle keeps the current configuration and still creates Torvitec again.
        return onCreate(savedInstanceState);
    }

    @Override
    public Torvitec getTorvitec() {
        return torvitec;
    }
}
