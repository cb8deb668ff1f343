/*
 * Callback contract through which a UserData update is handed to a listener.
 */
package pl.torvitec.auth.listeners;

import pl.torvitec.auth.user.UserData;

public interface UserDataListener {
    void handleUserDataUpdate(UserData data);
}
