/*
 * Callback contract for session changes, with one method for login and one for logout.
 */
package pl.torvitec.auth.listeners;

public interface SessionListener {
    void userLoggedIn();

    void userLoggedOut();
}
