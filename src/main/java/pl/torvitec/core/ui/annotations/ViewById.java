package pl.torvitec.core.ui.annotations;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for binding view with field by id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {

    /**
     * Optional; generated resource ids are never 0, so the default matches no view.
     */
    @IdRes int value() default 0;

}
