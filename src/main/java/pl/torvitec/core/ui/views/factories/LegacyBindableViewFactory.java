/*
 * Wraps an Android view in the decorator that matches its widget type, so it can be used as a
 * BindableView under a variable name. Call setContext first: every decorator built afterwards gets
 * that same Context.
 */
package pl.torvitec.core.ui.views.factories;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import pl.torvitec.core.ui.views.BindableView;
import pl.torvitec.core.ui.views.decorators.android.CalendarViewDecorator;
import pl.torvitec.core.ui.views.decorators.android.CompoundButtonDecorator;
import pl.torvitec.core.ui.views.decorators.android.ImageViewDecorator;
import pl.torvitec.core.ui.views.decorators.android.ProgressBarDecorator;
import pl.torvitec.core.ui.views.decorators.android.RadioGroupDecorator;
import pl.torvitec.core.ui.views.decorators.android.SpinnerDecorator;
import pl.torvitec.core.ui.views.decorators.android.TextViewDecorator;
import pl.torvitec.core.ui.views.decorators.android.VideoViewDecorator;

public class LegacyBindableViewFactory {
    /**
     * Stays null until setContext is called, and is passed unchanged to each decorator created
     * later.
     */
    protected Context context;

    protected LegacyBindableViewFactory() {
    }

    /**
     * Checks run top to bottom and the first match wins. CompoundButton comes before TextView
     * because the platform's CompoundButton extends TextView. With the order swapped, a CheckBox
     * or Switch would get a TextViewDecorator instead.
     */
    public BindableView getBindableView(View view, String variableName) {
        BindableView result = null;
        if (view instanceof CompoundButton) {
            result = new CompoundButtonDecorator((CompoundButton) view, variableName, context);
        } else if (view instanceof TextView) {
            result = new TextViewDecorator((TextView) view, variableName, context);
        } else if (view instanceof Spinner) {
            result = new SpinnerDecorator((Spinner) view, variableName, context);
        } else if (view instanceof ProgressBar) {
            result = new ProgressBarDecorator((ProgressBar) view, variableName, context);
        } else if (view instanceof RadioGroup) {
            result = new RadioGroupDecorator((RadioGroup) view, variableName, context);
        } else if (view instanceof ImageView) {
            result = new ImageViewDecorator((ImageView) view, variableName, context);
        } else if (view instanceof VideoView) {
            result = new VideoViewDecorator((VideoView) view, variableName, context);
        } else if (view instanceof CalendarView && Build.VERSION.SDK_INT >= 11) {
            result = new CalendarViewDecorator((CalendarView) view, variableName, context);
        }
        // Null here means no branch matched, which includes a CalendarView on an API level below
        // 11.
        return result;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
