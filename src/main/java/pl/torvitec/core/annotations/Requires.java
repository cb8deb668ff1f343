package pl.torvitec.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.extension.Extension;

/**
 * Lists the extensions that the annotated extension depends on.
 *
 * @see Meta
 * @see Extension
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Requires {

    /**
     * Extension classes required by the annotated extension.
     *
     * @return Required extension classes.
     */
    Class<? extends Extension>[] value();

}
