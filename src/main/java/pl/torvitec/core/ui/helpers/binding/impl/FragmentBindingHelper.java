/*
 * Makes a support fragment the owner of a view-binding helper, using the inflater and container
 * the fragment receives when its view is created. inflateView inflates the layout and keeps its
 * root before running layoutDefined(), so getView() returns that root during and after that step.
 * Owner, activity and context all come from the fragment.
 */
package pl.torvitec.core.ui.helpers.binding.impl;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.core.ui.helpers.binding.AbstractViewBindingHelper;

public class FragmentBindingHelper extends AbstractViewBindingHelper {
    private Fragment fragment;
    private LayoutInflater inflater;
    private ViewGroup container;
    private View rootView;

    public FragmentBindingHelper(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.container = container;
    }

    @Override
    public View inflateView(@LayoutRes int layoutId) {
        // Passing false leaves the view unattached, so the container only supplies layout
        // parameters and attaching is left to whoever receives the returned view.
        rootView = inflater.inflate(layoutId, container, false);
        layoutDefined();

        return rootView;
    }

    @Override
    protected Activity getActivity() {
        return fragment.getActivity();
    }

    @Override
    protected Class getRootClass() {
        return TorvitecFragment.class;
    }

    @Override
    public Object getOwner() {
        return fragment;
    }

    @Override
    public View getView() {
        // Until inflateView has run, this falls back to the fragment's own view, which may still
        // be null.
        return rootView != null ? rootView : fragment.getView();
    }

    @Override
    protected Context getContext() {
        return fragment.getContext();
    }
}
