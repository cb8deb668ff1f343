/*
 * Connects activities to the authorization service through lifecycle events. An activity that
 * implements SessionListener is registered on creation and unregistered on destruction. An
 * activity that implements UserDataListener is handed to getUserData on creation and unregistered
 * on destruction.
 */
package pl.torvitec.auth.internal.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import pl.torvitec.auth.listeners.SessionListener;
import pl.torvitec.auth.listeners.UserDataListener;
import pl.torvitec.auth.services.AuthorizationService;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.app.TorvitecApplication;

public class AuthorizationEventsActivityCallback implements TorvitecApplication.ActivityLifecycleCallbacks {

    /**
     * Injected by the context under the name authorizationService, and expected to be set before
     * any lifecycle callback fires.
     */
    @Inject("authorizationService")
    protected AuthorizationService authorizationService;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Posting to the main looper defers this work until after onActivityCreated returns, and
        // it always runs on the main thread.
        new Handler(Looper.getMainLooper()).post(()->{
            if (activity instanceof SessionListener) {
                authorizationService.registerSessionListener((SessionListener)activity);
            }
            if (activity instanceof UserDataListener) {
                authorizationService.getUserData((UserDataListener)activity);
            }
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unlike creation, this runs at once rather than being posted.
        if (activity instanceof SessionListener) {
            authorizationService.unregisterSessionListener((SessionListener)activity);
        }
        if (activity instanceof UserDataListener) {
            authorizationService.unregisterUserDataListener((UserDataListener)activity);
        }
    }

}
