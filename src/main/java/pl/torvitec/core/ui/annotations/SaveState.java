/*
 * Runtime field marker; the save-state enhancers pass each field carrying it, with the annotation
 * itself, to SaveStateHelper to save, read and release.
 */
package pl.torvitec.core.ui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SaveState {

    String key() default "";

    String value() default "";

    boolean huge() default false;

}
