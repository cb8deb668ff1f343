/*
 * Runtime-retained type annotation that lists UserDataListener classes for
 * UserDataListenersHandler; handlerInstance matches the name under which AuthorizationExtension
 * registers that handler.
 */
package pl.torvitec.auth.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.auth.internal.annotations.handlers.UserDataListenersHandler;
import pl.torvitec.auth.listeners.UserDataListener;
import pl.torvitec.core.annotations.ExtensionAnnotation;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@ExtensionAnnotation(
        handler = UserDataListenersHandler.class,
        handlerInstance = "userDataListenersHandler"
)
public @interface UserDataListeners {

    /**
     * Defaults to an empty array, so the bare annotation lists no listeners.
     */
    Class<? extends UserDataListener>[] value() default {};
}
