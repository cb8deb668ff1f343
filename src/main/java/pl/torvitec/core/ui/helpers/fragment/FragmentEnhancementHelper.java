/*
 * Fans a fragment's lifecycle callbacks out to a list of FragmentEnhancer objects taken from the
 * Torvitec context manager. Each method loops over the list in its order and calls the same-named
 * enhancer method with the fragment held here plus the callback's arguments. The helper keeps no
 * lifecycle state of its own, so enhancers only see an event if the owning fragment calls the
 * matching method from its own lifecycle callback.
 */
package pl.torvitec.core.ui.helpers.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import java.util.List;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.ui.enhancers.FragmentEnhancer;

public class FragmentEnhancementHelper {
    private Fragment fragment;
    /**
     * Looked up once, in the constructor; every callback iterates this same list reference.
     */
    private List<FragmentEnhancer> enhancerList;

    public FragmentEnhancementHelper(Fragment fragment, Torvitec torvitec) {
        this.fragment = fragment;
        // The cast is unchecked, so a list holding other element types only fails with a
        // ClassCastException when a loop reads an element.
        enhancerList = (List<FragmentEnhancer>) torvitec.getContextManager().getInstance("fragmentEnhancerList");
    }

    public void onCreate(Bundle savedInstanceState) {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onCreate(fragment, savedInstanceState);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onActivityCreated(fragment, savedInstanceState);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onViewCreated(fragment, view, savedInstanceState);
        }
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onViewStateRestored(fragment, savedInstanceState);
        }
    }

    public void onStart() {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onStart(fragment);
        }
    }

    public void onResume() {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onResume(fragment);
        }
    }

    /**
     * Enhancers write into the same outState in list order, so a later enhancer can overwrite a
     * key written by an earlier one.
     */
    public void onSaveInstanceState(Bundle outState) {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onSaveInstanceState(fragment, outState);
        }
    }

    public void onPause() {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onPause(fragment);
        }
    }

    public void onStop() {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onStop(fragment);
        }
    }

    public void onDestroy() {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onDestroy(fragment);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onConfigurationChanged(fragment, newConfig);
        }
    }

    public void onOptionsMenuClosed(Menu menu) {
        for (FragmentEnhancer enhancer : enhancerList) {
            enhancer.onOptionsMenuClosed(fragment, menu);
        }
    }
}
