/*
 * Fans each session event out to every registered session listener. The list is refreshed before
 * each event, and a failure in one listener is logged without stopping the others.
 */
package pl.torvitec.auth.internal.listeners;

import android.util.Log;

import pl.torvitec.auth.listeners.SessionListener;
import pl.torvitec.core.internal.listeners.DelegatingListener;

public class SessionListenerDelegate extends DelegatingListener<SessionListener> implements SessionListener {

    @Override
    public void userLoggedIn() {
        // Called before getListenersToNotify on every event, so the iteration uses the refreshed
        // list.
        updateListenersList();
        for(SessionListener listener : getListenersToNotify()) {
            Log.d(getClass().getSimpleName(), "Notifying "+listener.getClass()+" userLoggedIn");
            // Catching per listener means an exception in one listener only gets logged and the
            // rest are still notified.
            try {
                listener.userLoggedIn();
            } catch(Exception e) {
                Log.e(listener.getClass().getSimpleName(), "Listener thrown an error - "+e.getMessage(), e);
            }
        }
    }

    @Override
    public void userLoggedOut() {
        // Same refresh-then-notify order as for login.
        updateListenersList();
        for(SessionListener listener : getListenersToNotify()) {
            Log.d(getClass().getSimpleName(), "Notifying "+listener.getClass()+" userLoggedOut");
            try {
                listener.userLoggedOut();
            } catch(Exception e) {
                Log.e(listener.getClass().getSimpleName(), "Listener thrown an error - "+e.getMessage(), e);
            }
        }
    }

}
