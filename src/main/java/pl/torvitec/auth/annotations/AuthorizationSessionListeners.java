/*
 * Runtime-retained type annotation that lists SessionListener classes for
 * AuthorizationSessionListenersHandler; handlerInstance matches the name under which
 * AuthorizationExtension registers that handler.
 */
package pl.torvitec.auth.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.auth.internal.annotations.handlers.AuthorizationSessionListenersHandler;
import pl.torvitec.auth.listeners.SessionListener;
import pl.torvitec.core.annotations.ExtensionAnnotation;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@ExtensionAnnotation(
        handler = AuthorizationSessionListenersHandler.class,
        handlerInstance = "authorizationSessionListenersHandler"
)
public @interface AuthorizationSessionListeners {

    /**
     * Defaults to an empty array, so the bare annotation lists no listeners.
     */
    Class<? extends SessionListener>[] value() default {};
}
