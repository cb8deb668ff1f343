/*
 * Creates the Torvitec instance for a fragment from a configuration path string, and passes that
 * string on to started activities and to saved state under one extra key. onCreate first settles
 * the path, preferring the constructor value over the fragment arguments, then builds Torvitec and
 * injects dependencies into the fragment. prepareIntent and onSaveInstanceState write the path
 * back under the same key that onCreate reads.
 */
package pl.torvitec.core.ui.helpers.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.core.ui.helpers.fragment.FragmentHelper;

public class FragmentHelperWithAssets implements FragmentHelper {
    public static final String EXTRA_CONFIGURATION_KEY = "extra_configuration_path";

    private Fragment fragment;
    private String configuration;
    private Torvitec torvitec;

    public FragmentHelperWithAssets(TorvitecFragment fragment) {
        this.fragment = fragment;
    }

    public FragmentHelperWithAssets(TorvitecFragment fragment, String configuration) {
        this(fragment);
        this.configuration = configuration;
    }

    @Override
    public Torvitec onCreate() {
        return onCreate(fragment.getArguments());
    }

    @Override
    public Torvitec onCreate(Bundle arguments) {
        // Arguments are only read while no path is set: if the helper was built with "a" and the
        // arguments hold "b", it keeps "a"; arguments without the key leave the path null.
        if (arguments != null && configuration == null) {
            configuration = arguments.containsKey(EXTRA_CONFIGURATION_KEY)
                    ? arguments.getString(EXTRA_CONFIGURATION_KEY)
                    : null;
        }

        // A new Torvitec is created on every call, including calls from onViewStateRestored().
        torvitec = Torvitec.create(fragment.getActivity(), configuration);
        // Injection goes through the default Torvitec's context manager, not through the instance
        // just created.
        Torvitec.getDefault().getContextManager().injectDependencies(fragment, TorvitecFragment.class);

        return torvitec;
    }

    @Override
    public void prepareIntent(Intent intent) {
        if (configuration != null) {
            intent.putExtra(EXTRA_CONFIGURATION_KEY, configuration);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        prepareIntent(intent);
        fragment.startActivity(intent);
    }

    @Override
    public void startActivity(Class<? extends Activity> activityClass) {
        // Builds an explicit intent with the fragment's activity as the package context.
        startActivity(new Intent(fragment.getActivity(), activityClass));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (configuration != null) {
            outState.putString(EXTRA_CONFIGURATION_KEY, configuration);
        }
    }

    @Override
    public Torvitec onViewStateRestored(Bundle savedInstanceState) {
        // A null bundle leaves the current configuration unchanged and still creates Torvitec again.
        return onCreate(savedInstanceState);
    }

    @Override
    public Torvitec getTorvitec() {
        return torvitec;
    }
}
