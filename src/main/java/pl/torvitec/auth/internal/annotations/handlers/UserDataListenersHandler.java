/*
 * Registers the user data listener classes named by the annotation with the authorization service,
 * taking each instance from the application context. A class the context already resolves by type
 * is fetched directly. Otherwise the class is added to the context builder under a derived name
 * and then fetched by that name, so each listed class ends up registered.
 */
package pl.torvitec.auth.internal.annotations.handlers;

import pl.torvitec.auth.annotations.UserDataListeners;
import pl.torvitec.auth.listeners.UserDataListener;
import pl.torvitec.auth.services.AuthorizationService;
import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.ReflectionUtils;

public class UserDataListenersHandler implements ExtensionAnnotation.Handler<UserDataListeners> {

    private AuthorizationService authorizationService;

    public UserDataListenersHandler(AuthorizationService authorizationService) {
        this.authorizationService = authorizationService;
    }

    @Override
    public void handle(UserDataListeners annotation, Extension extension, ContextBuilder contextBuilder, TorvitecApplication application) {
        // Each element is cast to UserDataListener, so a listed class that does not implement it
        // fails with a ClassCastException.
        for(Class c : annotation.value()) {
            try {
                UserDataListener instance = (UserDataListener) application.getInstance(c);
                authorizationService.registerUserDataListener(instance);
            } catch (InstanceNotFoundException e) {
                // The prefix userDataListener_ keeps these names apart from session listener names
                // built for the same class.
                String listenerName = "userDataListener_"+ ReflectionUtils.camelCase(c.getSimpleName());
                contextBuilder.addInstance(listenerName, c);
                // This lookup works only after the addInstance call above has put the class into
                // the context.
                UserDataListener instance = (UserDataListener) application.getInstance(listenerName);
                authorizationService.registerUserDataListener(instance);
            }
        }
    }
}
