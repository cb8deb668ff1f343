/*
 * Registers the session listener classes named by the annotation with the authorization service,
 * taking each instance from the application context. A class the context already resolves by type
 * is fetched directly. Otherwise the class is added to the context builder under a derived name
 * and then fetched by that name, so every listed class ends up registered exactly once per handled
 * annotation.
 */
package pl.torvitec.auth.internal.annotations.handlers;

import pl.torvitec.auth.annotations.AuthorizationSessionListeners;
import pl.torvitec.auth.listeners.SessionListener;
import pl.torvitec.auth.services.AuthorizationService;
import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.ReflectionUtils;

public class AuthorizationSessionListenersHandler implements ExtensionAnnotation.Handler<AuthorizationSessionListeners> {

    private AuthorizationService authorizationService;

    public AuthorizationSessionListenersHandler(AuthorizationService authorizationService) {
        this.authorizationService = authorizationService;
    }

    @Override
    public void handle(AuthorizationSessionListeners annotation, Extension extension, ContextBuilder contextBuilder, TorvitecApplication application) {
        // Each element is cast to SessionListener, so a listed class that does not implement it
        // fails with a ClassCastException.
        for(Class c : annotation.value()) {
            try {
                SessionListener instance = (SessionListener) application.getInstance(c);
                authorizationService.registerSessionListener(instance);
            } catch (InstanceNotFoundException e) {
                // The name joins the prefix sessionListener_ to the camel-cased simple class name,
                // keeping it apart from user data listener names.
                String listenerName = "sessionListener_"+ ReflectionUtils.camelCase(c.getSimpleName());
                contextBuilder.addInstance(listenerName, c);
                // Lookup by name must follow addInstance, because the instance exists in the
                // context only after the previous line.
                SessionListener instance = (SessionListener) application.getInstance(listenerName);
                authorizationService.registerSessionListener(instance);
            }
        }
    }
}
