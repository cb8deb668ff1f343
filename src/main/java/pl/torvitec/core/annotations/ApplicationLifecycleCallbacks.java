package pl.torvitec.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.internal.annotations.handlers.ApplicationLifecycleCallbacksHandler;

/**
 * Annotation adding a list of {@link TorvitecApplication.ApplicationLifecycleCallbacks} for this
 * extension.
 * <p/>
 * Application callbacks may be disabled by the {@link DisableLifecycleCallbacks} annotation.
 *
 * @see pl.torvitec.core.annotations.DisableLifecycleCallbacks
 * @see ActivityLifecycleCallbacks
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ExtensionAnnotation(handler = ApplicationLifecycleCallbacksHandler.class)
public @interface ApplicationLifecycleCallbacks {

    /**
     * List of {@link TorvitecApplication.ApplicationLifecycleCallbacks}.
     *
     * @return List of application callback classes.
     */
    Class<? extends TorvitecApplication.ApplicationLifecycleCallbacks>[] value() default {};

}
