/*
 * Marks a fragment class for screen reporting, optionally naming the screen or suppressing the
 * report.
 */
package pl.torvitec.firebase.analytics.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Analyse {
    String screenName() default "";

    boolean skip() default false;
}
