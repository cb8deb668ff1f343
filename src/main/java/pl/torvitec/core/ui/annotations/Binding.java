/*
 * Runtime-retained marker for fields, readable by reflection, that tags a field for data binding.
 */
package pl.torvitec.core.ui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for data binding
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Binding {

    /**
     * Optional; omitting it gives the empty default.
     */
    String value() default "";

}
