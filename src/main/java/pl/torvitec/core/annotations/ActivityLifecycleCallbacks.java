package pl.torvitec.core.annotations;

import android.app.Application;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.internal.annotations.handlers.ActivityLifecycleCallbacksHandler;

/**
 * Annotation adding a list of {@link Application.ActivityLifecycleCallbacks} for this extension.
 * <p/>
 * Activity callbacks can be disabled by the {@link DisableLifecycleCallbacks} annotation.
 *
 * @see pl.torvitec.core.annotations.DisableLifecycleCallbacks
 * @see ApplicationLifecycleCallbacks
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ExtensionAnnotation(handler = ActivityLifecycleCallbacksHandler.class)
public @interface ActivityLifecycleCallbacks {

    /**
     * List of {@link Application.ActivityLifecycleCallbacks}.
     *
     * @return List of activity callback classes.
     */
    Class<? extends Application.ActivityLifecycleCallbacks>[] value() default {};

}
