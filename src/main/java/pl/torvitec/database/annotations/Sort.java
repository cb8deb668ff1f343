/*
 * Runtime-retained annotation for fields or methods that carries a sort expression string for the
 * attribute.
 */
package pl.torvitec.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies sort expression for this attribute
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Sort {

    // Required element with no default, so every use must supply the expression.
    String value();

}
