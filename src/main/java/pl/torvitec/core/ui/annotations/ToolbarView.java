package pl.torvitec.core.ui.annotations;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for defining toolbar view for activity or fragment
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ToolbarView {

    /**
     * Defines whether to show standard
     * hamburger menu in toolbar
     */
    boolean showHamburgerMenu();

    /**
     * Toolbar view id; neither member has a default, so both must be given.
     */
    @IdRes int viewId();

}
