/*
 * Class-level annotation, kept at runtime for reflection, that carries a layout resource id for an
 * activity.
 */
package pl.torvitec.core.ui.annotations;

import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for defining layout resource-id for activity
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {

    /**
     * Required, as it has no default.
     */
    @LayoutRes int value();

}
