/*
 * Makes an activity the owner of a view-binding helper. inflateView installs the layout as the
 * activity's content and then runs the base class's layoutDefined() step. The activity also serves
 * as owner, activity and context, and its window decor view serves as the root view.
 */
package pl.torvitec.core.ui.helpers.binding.impl;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.core.ui.helpers.binding.AbstractViewBindingHelper;

public class ActivityBindingHelper extends AbstractViewBindingHelper {
    private Activity activity;

    public ActivityBindingHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View inflateView(@LayoutRes int layoutId) {
        activity.setContentView(layoutId);
        layoutDefined();

        // Returns the window's decor view, which wraps the content layout, not the root of the
        // inflated layout itself.
        return getView();
    }

    @Override
    protected Activity getActivity() {
        return activity;
    }

    @Override
    protected Class getRootClass() {
        return TorvitecActivity.class;
    }

    @Override
    public Object getOwner() {
        return activity;
    }

    @Override
    public View getView() {
        return activity.getWindow().getDecorView();
    }

    @Override
    protected Context getContext() {
        return activity;
    }
}
