/*
 * Creates the Torvitec instance for a fragment from a raw resource id, and passes that id on to
 * started activities and to saved state under one extra key. onCreate first settles the id,
 * preferring the constructor value over the bundle, then builds Torvitec and injects dependencies
 * into the fragment. prepareIntent and onSaveInstanceState write the id under the same key that
 * onCreate reads.
 */
package pl.torvitec.core.ui.helpers.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RawRes;
import android.support.v4.app.Fragment;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.core.ui.helpers.fragment.FragmentHelper;

public class FragmentHelperWithRes implements FragmentHelper {
    public static final String EXTRA_CONFIGURATION_KEY = "extra_configuration_id";

    private Fragment fragment;
    /**
     * Boxed so that null can mean no id is set; the unboxing in onSaveInstanceState only happens
     * after a null check.
     */
    private Integer configuration;
    private Torvitec torvitec;

    public FragmentHelperWithRes(TorvitecFragment fragment) {
        this.fragment = fragment;
    }

    public FragmentHelperWithRes(TorvitecFragment fragment, @RawRes Integer configuration) {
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
            // containsKey tells a missing key apart from a stored 0, since getInt returns 0 for
            // absent keys; a missing key leaves the id null.
            configuration = arguments.containsKey(EXTRA_CONFIGURATION_KEY)
                    ? arguments.getInt(EXTRA_CONFIGURATION_KEY)
                    : null;
        }

        // A new Torvitec instance is created on each call, including calls from
        // onViewStateRestored().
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
        startActivity(new Intent(fragment.getActivity(), activityClass));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (configuration != null) {
            outState.putInt(EXTRA_CONFIGURATION_KEY, configuration);
        }
    }

    @Override
    public Torvitec onViewStateRestored(Bundle savedInstanceState) {
        // A null bundle keeps the current resource id and still creates Torvitec again.
        return onCreate(savedInstanceState);
    }

    @Override
    public Torvitec getTorvitec() {
        return torvitec;
    }
}
