/*
 * Implements the library's authorization service on top of AppAuth's AuthorizationService. Token
 * state is read from an AuthStateManager. Login and end-session run through activity-result
 * launchers built on custom-tab contracts. User info is fetched from the OpenID user-info endpoint
 * on a background thread pool. User data comes from three places: an in-memory AtomicReference, a
 * JSON copy in the "openIdCache" shared preferences, and a fresh network fetch; each result is
 * handed to the UserDataListener delegate. Local state is reset through logoutInternal and
 * clearAfterLogout after end-session, after a refresh rejected with invalid_grant
 * (clearAfterLogout only), or after a user-info 404 or FileNotFoundException.
 */
package pl.torvitec.auth.internal.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionResponse;
import net.openid.appauth.IdToken;
import net.openid.appauth.browser.BrowserDescriptor;

import org.apache.commons.io.IOUtils;

import pl.torvitec.auth.actions.AuthorizationActions;
import pl.torvitec.auth.contracts.EndSessionUsingCustomTabsContract;
import pl.torvitec.auth.contracts.LoginUsingCustomTabsContract;
import pl.torvitec.auth.factory.AppAuthConfigurationFactory;
import pl.torvitec.auth.factory.OAuthRequestsFactory;
import pl.torvitec.auth.internal.listeners.SessionListenerDelegate;
import pl.torvitec.auth.internal.listeners.UserDataListenerDelegate;
import pl.torvitec.auth.internal.managers.AuthStateManager;
import pl.torvitec.auth.listeners.SessionListener;
import pl.torvitec.auth.listeners.UserDataListener;
import pl.torvitec.auth.services.AuthorizationServiceConfigurator;
import pl.torvitec.auth.user.UserData;

public class DefaultAuthorizationService
        extends AuthorizationService
        implements pl.torvitec.auth.services.AuthorizationService {

    /**
     * Shared-preferences key in the "openIdCache" file that holds the raw user-info JSON.
     * fetchUserInfo writes it, getUserData reads it, and clearAfterLogout removes it.
     */
    public static final String USER_DATA_SHARED_PREFS_KEY = "userData";
    public static final String TAG = DefaultAuthorizationService.class.getCanonicalName();
    protected Gson gson;
    /**
     * Runs the blocking user-info HTTP request off the calling thread; each fetchUserInfo that
     * gets past its checks submits one task here.
     */
    protected ExecutorService executorService = Executors.newCachedThreadPool();
    protected AuthStateManager authStateManager;
    protected OAuthRequestsFactory OAuthRequestsFactory;
    protected AuthorizationServiceConfigurator authorizationServiceConfigurator;
    protected LoginUsingCustomTabsContract loginContract;
    protected EndSessionUsingCustomTabsContract endSessionContract;
    /**
     * Delegates that take listener registrations and receive the user-data and session events
     * raised by this class.
     */
    protected UserDataListenerDelegate userDataListener = new UserDataListenerDelegate();
    protected SessionListenerDelegate sessionListener = new SessionListenerDelegate();
    protected Context context;

    /**
     * Last user data seen, filled from preferences or a successful user-info fetch and cleared by
     * clearAfterLogout; null means nothing is loaded in memory.
     */
    protected AtomicReference<UserData> cachedUserData = new AtomicReference<>();
    /**
     * User name from the latest user data, used by startSafeLogin(Consumer) as the login hint. It
     * is reset to null only after a successful end-session, so it survives clearAfterLogout.
     */
    protected AtomicReference<String> rememberedUserName = new AtomicReference<>();

    /**
     * Parsed once at construction and set as the data of every account-console intent.
     */
    protected Uri accountConsoleUri;

    /**
     * The contracts are built last because buildLoginContract and buildEndSessionContract read
     * OAuthRequestsFactory and authStateManager, which would still be null if they were built
     * earlier.
     */
    public DefaultAuthorizationService(Context context,
                                       Gson gson,
                                       AuthStateManager authStateManager,
                                       OAuthRequestsFactory OAuthRequestsFactory,
                                       AuthorizationServiceConfigurator authorizationServiceConfigurator,
                                       String accountConsoleUri) {
        super(context);
        this.context = context;
        this.gson = gson;
        this.authStateManager = authStateManager;
        this.OAuthRequestsFactory = OAuthRequestsFactory;
        this.authorizationServiceConfigurator = authorizationServiceConfigurator;
        this.accountConsoleUri = Uri.parse(accountConsoleUri);
        this.loginContract = buildLoginContract();
        this.endSessionContract = buildEndSessionContract();
    }

    /**
     * Same as the other constructor, except that the superclass receives the AppAuth configuration
     * produced by the given factory.
     */
    public DefaultAuthorizationService(Context context,
                                       AppAuthConfigurationFactory appAuthConfigurationFactory,
                                       Gson gson,
                                       AuthStateManager authStateManager,
                                       OAuthRequestsFactory OAuthRequestsFactory,
                                       AuthorizationServiceConfigurator authorizationServiceConfigurator,
                                       String accountConsoleUri) {
        super(context, appAuthConfigurationFactory.getConfiguration());
        this.context = context;
        this.gson = gson;
        this.authStateManager = authStateManager;
        this.OAuthRequestsFactory = OAuthRequestsFactory;
        this.authorizationServiceConfigurator = authorizationServiceConfigurator;
        this.accountConsoleUri = Uri.parse(accountConsoleUri);
        this.loginContract = buildLoginContract();
        this.endSessionContract = buildEndSessionContract();
    }

    @Override
    public boolean isAuthorized() {
        return authStateManager.getCurrent().isAuthorized();
    }

    @Override
    public String getAccessToken() {
        return authStateManager.getCurrent().getAccessToken();
    }

    @Override
    public String getIdToken() {
        return authStateManager.getCurrent().getIdToken();
    }

    /**
     * Returns the ID token's subject claim, or null when the current state has no parsed ID token,
     * for example before any login.
     */
    @Override
    public String getUserId() {
        IdToken idToken = authStateManager.getCurrent().getParsedIdToken();
        if (idToken != null) {
            return idToken.subject;
        } else {
            return null;
        }
    }

    @Override
    public Observable<UserData> getUserData() {
        return getUserData(false);
    }

    /**
     * Wraps the listener API in an Observable. Each subscription registers its own listener
     * forwarding to onNext, and disposal unregisters it. The emitter is never completed here, so
     * the stream keeps delivering later updates, such as the UserData(false) sent on logout, until
     * disposed.
     */
    @Override
    public Observable<UserData> getUserData(boolean forceUpdate) {
        return Observable.create(emitter -> {
            UserDataListener listener = emitter::onNext;
            emitter.setCancellable(() -> unregisterUserDataListener(listener));
            getUserData(listener, forceUpdate);
        });
    }

    @Override
    public void getUserData(UserDataListener listener) {
        getUserData(listener, false);
    }

    /**
     * The listener stays registered after this call, so it also receives every later update. With
     * memory data and forceUpdate false, it gets the cached value and no request is made. With
     * forceUpdate true, it gets the cached value and then a fetch follows. With no cache at all,
     * only fetchUserInfo reports to it.
     */
    @Override
    public void getUserData(UserDataListener listener, boolean forceUpdate) {
        registerUserDataListener(listener);
        if (cachedUserData.get() != null) {
            listener.handleUserDataUpdate(cachedUserData.get());
            if (!forceUpdate) {
                return;
            }
        } else {
            // Restoring from preferences also refills the memory cache and the login hint. It then
            // always falls through to a network refresh, whatever forceUpdate is.
            SharedPreferences prefs =
                    context.getSharedPreferences("openIdCache", Context.MODE_PRIVATE);
            String userDataJson = prefs.getString(USER_DATA_SHARED_PREFS_KEY, null);
            if (userDataJson != null) {
                Log.i(TAG, "Restoring user info from cache");
                UserData userData = gson.fromJson(userDataJson, UserData.class);
                cachedUserData.set(userData);
                rememberedUserName.set(userData.getUserName());
                listener.handleUserDataUpdate(cachedUserData.get());
            }
        }
        // Reached when memory was empty or forceUpdate is true; the result arrives through the
        // delegate the listener was registered with.
        fetchUserInfo();
    }

    @Override
    public void registerUserDataListener(UserDataListener listener) {
        userDataListener.registerListener(listener);
    }

    @Override
    public void unregisterUserDataListener(UserDataListener listener) {
        userDataListener.unregisterListener(listener);
    }

    @Override
    public void registerSessionListener(SessionListener listener) {
        sessionListener.registerListener(listener);
    }

    @Override
    public void unregisterSessionListener(SessionListener listener) {
        sessionListener.unregisterListener(listener);
    }

    @Override
    public boolean getNeedsTokenRefresh() {
        return authStateManager.getCurrent().getNeedsTokenRefresh();
    }

    /**
     * With no last authorization response, no login has completed in this state: local user data
     * is cleared and the action runs at once with CLIENT_ERROR. Otherwise AppAuth refreshes tokens
     * if needed, using this service to send the token request.
     */
    @Override
    public void performActionWithFreshTokens(AuthState.AuthStateAction action) {
        if (authStateManager.getCurrent().getLastAuthorizationResponse() == null) {
            clearAfterLogout();
            action.execute(null, null, AuthorizationException.TokenRequestErrors.CLIENT_ERROR);
        } else {
            authStateManager.getCurrent().performActionWithFreshTokens(
                    this,
                    (accessToken, idToken, exception) -> {
                        if (exception != null) {
                            Log.e(TAG, "Unable to refresh token");
                            Log.d(TAG, "Unable to refresh token - reason", exception);
                            // invalid_grant means the refresh grant was rejected, so cached user
                            // data is dropped and listeners hear of logout. Other errors, such as
                            // network failures, leave the cache in place. The action is called in
                            // every case.
                            if (exception.error != null && exception.error.equals("invalid_grant")) {
                                clearAfterLogout();
                            }
                        }
                        action.execute(accessToken, idToken, exception);
                    });
        }
    }

    /**
     * Fails for refresh errors, for the CLIENT_ERROR raised when no login exists, and for a null
     * token without an exception.
     */
    @Override
    public Single<String> getFreshAccessToken() {
        return Single.create(emitter -> {
            performActionWithFreshTokens(((accessToken, idToken, exception) -> {
                if (exception != null) {
                    emitter.onError(exception);
                    return;
                }

                if (accessToken != null) {
                    emitter.onSuccess(accessToken);
                } else {
                    emitter.onError(new IllegalStateException("Access token is null"));
                }
            }));
        });
    }

    @Override
    public AuthorizationActions getAuthorizationActions(ComponentActivity activity) {
        return getAuthorizationActions(activity, null, null);
    }

    /**
     * Both launchers are registered when the returned object is created, so the Activity Result
     * API requires this call to happen while the activity may still register, that is before it is
     * started.
     */
    @Override
    public AuthorizationActions getAuthorizationActions(
            ComponentActivity activity,
            pl.torvitec.auth.services.AuthorizationService.LoginCallback loginCallback,
            pl.torvitec.auth.services.AuthorizationService.LogoutCallback logoutCallback) {
        return new AuthorizationActions() {

            private final ActivityResultLauncher<String> loginLauncher =
                    getSafeLoginLauncher(activity, loginCallback, null, null);

            private final ActivityResultLauncher<Void> logoutLauncher =
                    getSafeLogoutLauncher(activity, logoutCallback, null);

            // True once the current state holds any service configuration, either the fallback or
            // one fetched from discovery.
            @Override
            public boolean isReady() {
                return authStateManager.getCurrent().getAuthorizationServiceConfiguration() != null;
            }

            // The hint is the user name from the last user data, or null if none is known.
            @Override
            public void startSafeLogin(Consumer<Exception> exceptionConsumer) {
                startSafeLogin(rememberedUserName.get(), exceptionConsumer);
            }

            @Override
            public void startSafeLogin(String loginHint, Consumer<Exception> exceptionConsumer) {
                Log.i(TAG, "Starting safe login process...");
                try {
                    loginLauncher.launch(loginHint);
                } catch (Exception exception) {
                    exceptionConsumer.accept(exception);
                }
            }

            @Override
            public void startSafeLogout(Consumer<Exception> exceptionConsumer) {
                Log.i(TAG, "Starting safe logout process...");
                try {
                    // The end-session contract takes no input, so null is passed as its Void
                    // argument.
                    logoutLauncher.launch(null);
                } catch (Exception exception) {
                    exceptionConsumer.accept(exception);
                }
            }

            // Exceptions, including ActivityNotFoundException when no app can handle the intent,
            // are passed to the consumer rather than thrown.
            @Override
            public void openAccountConsole(Consumer<Exception> exceptionConsumer)
                    throws ActivityNotFoundException {
                Log.i(TAG, "Opening Account Console...");
                try {
                    activity.startActivity(getAccountManagementConsoleIntent(activity));
                } catch (Exception exception) {
                    exceptionConsumer.accept(exception);
                }
            }
        };
    }

    @Override
    public ActivityResultLauncher<String> getSafeLoginLauncher(ComponentActivity activity) {
        return getSafeLoginLauncher(activity, null, null, null);
    }

    /**
     * After the browser returns, the auth state records the authorization result and the optional
     * raw callback receives it. The code is then exchanged for tokens. Login counts as successful
     * only when the token response carries an ID token. In that case loginCallback, the session
     * listeners and a user-info fetch follow.
     */
    @Override
    public ActivityResultLauncher<String> getSafeLoginLauncher(
            ComponentActivity activity,
            pl.torvitec.auth.services.AuthorizationService.LoginCallback loginCallback,
            ActivityResultCallback<Pair<AuthorizationResponse, AuthorizationException>>
                    authorizationRequestCallback,
            AuthorizationService.TokenResponseCallback tokenRequestCallback) {
        return activity.registerForActivityResult(loginContract, result -> {
            // A null result is only logged; neither the auth state nor any callback is touched.
            if (result == null) {
                Log.w(TAG, "Authorization response is empty");
                return;
            }
            AuthorizationResponse resp = result.first;
            // The state is updated before any callback is posted, so callbacks and the token
            // request see the new authorization.
            authStateManager.updateAfterAuthorization(resp, result.second);
            if (authorizationRequestCallback != null) {
                runInUIThread(() -> authorizationRequestCallback.onActivityResult(result));
            }
            if (resp != null) {
                Log.d(TAG, "Retrieving authorization tokens...");
                // Sends the token request through this AppAuth service and stores the response, or
                // the error, in the auth state before notifying anyone.
                performTokenRequest(resp.createTokenExchangeRequest(), (response, exception) -> {
                    authStateManager.updateAfterTokenResponse(response, exception);

                    if (tokenRequestCallback != null) {
                        runInUIThread(
                                () -> tokenRequestCallback.onTokenRequestCompleted(response, exception));
                    }
                    // A response with no exception but no ID token triggers neither onSuccess nor
                    // onError, so the caller hears nothing beyond tokenRequestCallback.
                    if (exception != null || response == null || response.idToken == null) {
                        // Do nothing
                    } else {
                        if (loginCallback != null) {
                            runInUIThread(loginCallback::onSuccess);
                        }
                        runInUIThread(() -> sessionListener.userLoggedIn());
                        fetchUserInfo();
                    }
                    // onError is posted only when the exchange raised an exception.
                    if (exception != null && loginCallback != null) {
                        runInUIThread(() -> loginCallback.onError(exception));
                    }
                });
            }
        });
    }

    @Override
    public ActivityResultLauncher<Void> getSafeLogoutLauncher(ComponentActivity activity) {
        return getSafeLogoutLauncher(activity, null, null);
    }

    /**
     * Uses the browser AppAuth selected: a custom tab when that browser supports one, otherwise a
     * plain VIEW intent. The intent is pinned to that browser's package. With no descriptor the
     * package is left unset, so the system picks a handler.
     */
    @Override
    public Intent getAccountManagementConsoleIntent(ComponentActivity activity) {
        BrowserDescriptor browserDescriptor = getBrowserDescriptor();
        Intent browserIntent;
        if (browserDescriptor != null && browserDescriptor.useCustomTab) {
            CustomTabsIntent customTabsIntent = createCustomTabsIntentBuilder().build();
            browserIntent = customTabsIntent.intent;
        } else {
            browserIntent = new Intent(Intent.ACTION_VIEW);
        }
        if (browserDescriptor != null) {
            browserIntent.setPackage(browserDescriptor.packageName);
        }
        browserIntent.setData(accountConsoleUri);
        return browserIntent;
    }

    /**
     * An error is sent only to logoutCallback.onError, called directly rather than posted. A
     * missing response with no error is silently ignored. On success the tokens are dropped while
     * the service configuration is kept, the raw callback runs, caches are cleared, listeners are
     * told, and the login hint is forgotten.
     */
    @Override
    public ActivityResultLauncher<Void> getSafeLogoutLauncher(
            ComponentActivity activity,
            pl.torvitec.auth.services.AuthorizationService.LogoutCallback logoutCallback,
            ActivityResultCallback<Pair<EndSessionResponse, AuthorizationException>>
                    endSessionCallback) {
        return activity.registerForActivityResult(endSessionContract, result -> {
            if (result == null) {
                Log.w(TAG, "End session response is empty");
                return;
            }
            EndSessionResponse resp = result.first;
            AuthorizationException ex = result.second;
            if (ex != null || resp == null) {
                if (ex != null && logoutCallback != null) {
                    logoutCallback.onError(ex);
                }
                return;
            }

            logoutInternal();
            if (endSessionCallback != null) {
                runInUIThread(() -> endSessionCallback.onActivityResult(result));
            }
            clearAfterLogout();
            rememberedUserName.set(null);

            if (logoutCallback != null) {
                runInUIThread(logoutCallback::onSuccess);
            }
        });
    }

    /**
     * Overridable, but it is called from the constructors, so an override runs before any subclass
     * field initializers.
     */
    protected LoginUsingCustomTabsContract buildLoginContract() {
        return new LoginUsingCustomTabsContract(
                OAuthRequestsFactory,
                this,
                authStateManager);
    }

    protected EndSessionUsingCustomTabsContract buildEndSessionContract() {
        return new EndSessionUsingCustomTabsContract(
                OAuthRequestsFactory,
                this,
                authStateManager);
    }

    /**
     * Always posts, even from the main thread, so the runnable runs later and never synchronously
     * inside the caller.
     */
    protected void runInUIThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Without a discovery document or without authorization, listeners get UserData(false) at once
     * and no request is made. Otherwise tokens are refreshed first and the endpoint is called on
     * the executor with the fresh access token.
     */
    protected void fetchUserInfo() {
        AuthState currentAuthState = authStateManager.getCurrent();
        AuthorizationServiceConfiguration currentAuthServiceConfig =
                currentAuthState.getAuthorizationServiceConfiguration();
        if (currentAuthServiceConfig == null ||
                currentAuthServiceConfig.discoveryDoc == null ||
                !isAuthorized()) {
            userDataListener.handleUserDataUpdate(new UserData(false));
            return;
        }
        performActionWithFreshTokens(((accessToken, idToken, exception) -> {
            // A null token means the refresh failed; performActionWithFreshTokens has already
            // cleared data when the failure was invalid_grant.
            if (accessToken == null) {
                return;
            }
            Uri userInfoEndpoint = currentAuthServiceConfig.discoveryDoc.getUserinfoEndpoint();
            // The configuration can exist without a user-info endpoint in its discovery document;
            // in that case nothing is fetched and listeners are not notified.
            if (userInfoEndpoint == null) {
                Log.i(TAG, "Authorization service is not configured yet...");
                return;
            }
            executorService.submit(() -> {
                try {
                    URL userInfoUrl = new URL(userInfoEndpoint.toString());
                    HttpURLConnection connection = (HttpURLConnection) userInfoUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    connection.setRequestProperty("Accept", "application/json");

                    Log.d(TAG, "Retrieving user info...");
                    int responseCode = connection.getResponseCode();
                    // Only 2xx counts as success; for example 304 or 401 goes to the error branch
                    // and leaves the cache unchanged.
                    boolean succeeded = responseCode >= 200 && responseCode < 300;
                    // Only one of the two streams is opened; try-with-resources does not try to
                    // close a resource that is null. The error stream itself may be null, hence
                    // the fallback to the status code below.
                    try (InputStream responseStream = succeeded ? connection.getInputStream() : null;
                         InputStream errorStream = succeeded ? null : connection.getErrorStream()) {
                        if (succeeded) {
                            String response = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
                            UserData userData = gson.fromJson(response, UserData.class);
                            Log.d(TAG, "User data retrieved for user " + userData.getUserId());
                            // Memory cache, login hint and preferences are updated on the worker
                            // thread before listeners are notified on the main thread.
                            cachedUserData.set(userData);
                            rememberedUserName.set(userData.getUserName());
                            SharedPreferences prefs =
                                    context.getSharedPreferences(
                                            "openIdCache", Context.MODE_PRIVATE);
                            // apply writes the preferences asynchronously, so a read right after
                            // may still see the older stored value.
                            prefs
                                    .edit()
                                    .putString(USER_DATA_SHARED_PREFS_KEY, response)
                                    .apply();
                            runInUIThread(() -> userDataListener.handleUserDataUpdate(userData));
                        } else {
                            Log.e(TAG, "Fetching User Info failed - reason:\n" +
                                    (errorStream != null
                                            ? IOUtils.toString(errorStream, StandardCharsets.UTF_8)
                                            : String.valueOf(responseCode)));
                            // A not-found reply ends the local session.
                            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                logoutInternal();
                                clearAfterLogout();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Covers failures to connect, read, or open either stream.
                    Log.e(TAG, "Unable to build user info request", e);
                    // A FileNotFoundException ends the local session; other I/O errors only log.
                    if (e instanceof FileNotFoundException) {
                        logoutInternal();
                        clearAfterLogout();
                    }
                }
            });
        }));
    }

    /**
     * Drops all tokens by replacing the auth state. The service configuration is kept when
     * present. Otherwise the state starts empty and the configurator is asked to install one.
     */
    protected void logoutInternal() {
        AuthorizationServiceConfiguration config =
                authStateManager.getCurrent().getAuthorizationServiceConfiguration();
        if (config != null) {
            authStateManager.replace(new AuthState(config));
        } else {
            authStateManager.replace(new AuthState());
            authorizationServiceConfigurator.configureAuthorizationService();
        }
    }

    /**
     * Clears the memory and preference caches right away, then posts logout and a UserData(false)
     * update to the listeners. The auth state and the remembered user name are left untouched.
     */
    protected void clearAfterLogout() {
        Log.d(TAG, "Cleaning user data cache...");
        cachedUserData.set(null);
        SharedPreferences prefs =
                context.getSharedPreferences("openIdCache", Context.MODE_PRIVATE);
        prefs.edit().remove(USER_DATA_SHARED_PREFS_KEY).apply();
        runInUIThread(() -> {
            sessionListener.userLoggedOut();
            userDataListener.handleUserDataUpdate(new UserData(false));
        });
    }

}
