package pl.torvitec.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Explicitly marks method as an attribute.
 * Attribute name can be set as parameter.
 * Annotation is used by model scanner.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Attribute {

    /**
     * Alternative name that can be used in database for this attribute
     *
     * @return alternative attribute name
     */
    String name() default "";

    /**
     * Sets type of related child elements
     *
     * @return element type
     */
    Class type() default void.class;

}
