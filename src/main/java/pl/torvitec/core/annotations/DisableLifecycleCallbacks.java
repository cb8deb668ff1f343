package pl.torvitec.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lifecycle callback disabling annotation.
 * <p/>
 * By default both activity and application callbacks are disabled.
 *
 * @see ActivityLifecycleCallbacks
 * @see ApplicationLifecycleCallbacks
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DisableLifecycleCallbacks {

    /**
     * @return True if activity callbacks should be disabled.
     */
    boolean activityCallbacks() default true;

    /**
     * @return True if application callbacks should be disabled.
     */
    boolean applicationCallbacks() default true;

}
