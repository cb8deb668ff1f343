package pl.torvitec.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata of an extension.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Meta {

    /**
     * Extension name.
     *
     * @return Extension name.
     */
    String name() default "";


    /**
     * Extension version.
     *
     * @return Extension version
     */
    String version() default "2.0.240612-SNAPSHOT";

}
