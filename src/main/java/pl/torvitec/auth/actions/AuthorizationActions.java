package pl.torvitec.auth.actions;

import java.util.function.Consumer;

/**
 * An interface providing actions for Authorization
 */
public interface AuthorizationActions {

    /**
     * Method used to check if authorization service is ready to perform almost any action on it.
     *
     * NOTE: By default AuthorizationService, after start, needs some time for initial setup (e.g fetching authorization configuration)
     * which may prevent you from interacting with it until this setup is done.
     *
     * @return Boolean indicating if AuthorizationService is ready to be interacted with
     */
    boolean isReady();

    /**
     * Method opening account console in browser.
     */
    void openAccountConsole(Consumer<Exception> onFailure);

    /**
     * Method used to perform safe login to Authentication Provider.
     * It registers an Activity as callback which will be used for receiving result of action later.
     * In case of successful authorization there should be notification to SessionListeners.
     * Otherwise, error should be passed to provided onFailure Consumer.
     *
     * If you want to make use of additional scopes (apart from these from configuration) use {@link #startSafeLogin(String, Consumer)}.
     *
     * @param onFailure Consumer which will receive thrown exception in case of login failure
     */
    void startSafeLogin(Consumer<Exception> onFailure);

    /**
     * Method used to perform login to Authentication Provider.
     * It registers an Activity as callback which will be used for receiving result of action later.
     * In case of successful authorization there should be notification to SessionListeners.
     * Otherwise, error should be passed to provided onFailure Consumer.
     *
     * Scopes provided in argument are applied in addition to those set in configuration.
     *
     * @param scope     Scopes passed in the request
     * @param onFailure Consumer which will receive thrown exception in case of login failure
     */
    void startSafeLogin(String scope, Consumer<Exception> onFailure);

    /**
     * Method used to perform logout from the Authentication Provider.
     * It registers an Activity as callback which will be used for receiving result of action later.
     * In case of successful logout there should be notification to SessionListeners.
     * Otherwise, error should be passed to provided onFailure Consumer.
     *
     * @param onFailure Consumer which will receive thrown exception in case of logout failure
     */
    void startSafeLogout(Consumer<Exception> onFailure);
}
