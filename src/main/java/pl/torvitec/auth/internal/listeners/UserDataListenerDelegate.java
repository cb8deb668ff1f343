/*
 * Passes each user data update to every registered user data listener, refreshing the list first.
 * An exception in one listener is logged and the remaining listeners still receive the same
 * UserData object.
 */
package pl.torvitec.auth.internal.listeners;

import android.util.Log;

import pl.torvitec.auth.listeners.UserDataListener;
import pl.torvitec.auth.user.UserData;
import pl.torvitec.core.internal.listeners.DelegatingListener;

public class UserDataListenerDelegate extends DelegatingListener<UserDataListener> implements UserDataListener {

    @Override
    public void handleUserDataUpdate(UserData userData) {
        updateListenersList();
        for(UserDataListener listener : getListenersToNotify()) {
            Log.d(getClass().getSimpleName(), "Notifying "+listener.getClass()+" handleUserDataUpdate");
            // A failure here only gets logged and does not prevent later listeners from being
            // notified.
            try {
                listener.handleUserDataUpdate(userData);
            } catch(Exception e) {
                Log.e(listener.getClass().getSimpleName(), "Listener thrown an error - "+e.getMessage(), e);
            }
        }
    }
}
