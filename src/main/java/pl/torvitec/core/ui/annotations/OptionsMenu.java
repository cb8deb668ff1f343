/*
 * Class-level annotation, kept at runtime for reflection, carrying the menu resource id of an
 * activity's options menu.
 */
package pl.torvitec.core.ui.annotations;

import android.support.annotation.MenuRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for defining options menu for activity
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OptionsMenu {

    /**
     * Required; it has no default.
     */
    @MenuRes int value();

}
