package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import pl.torvitec.core.context.AndroidContextAware;

/**
 * A ConstraintLayout that is AndroidContextAware through View's own final getContext(). Kotlin
 * cannot implement AndroidContextAware.context on a View (the getter would clash with the final
 * View.getContext()), so Kotlin views such as RalColorChooser extend this class instead.
 */
public abstract class ContextAwareConstraintLayout extends ConstraintLayout implements AndroidContextAware {

	public ContextAwareConstraintLayout(Context context) {
		super(context);
	}

	public ContextAwareConstraintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
