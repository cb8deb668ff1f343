package pl.torvitec.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.configuration.ConfigurationObserver;
import pl.torvitec.core.internal.annotations.handlers.ConfigurationObserversHandler;

/**
 * Annotation describing what configuration observers should be notified whenever a
 * configuration is changed.
 *
 * @see ConfigurationObserver
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ExtensionAnnotation(handler = ConfigurationObserversHandler.class)
public @interface ConfigurationObservers {

    /**
     * List of configuration observers.
     *
     * @return List of configuration observer classes.
     */
    Class<? extends ConfigurationObserver>[] value() default {};

}
