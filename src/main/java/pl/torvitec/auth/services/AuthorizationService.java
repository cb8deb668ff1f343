/*
 * Extends the AppAuth-shaped service with session-level operations: reading user data, reading or
 * refreshing tokens, obtaining login and logout launchers tied to an activity, and registering
 * listeners for session and user data changes. User data and fresh tokens are offered both as
 * RxJava types and as listener callbacks. LoginCallback and LogoutCallback report the outcome of
 * login and logout, with an AuthorizationException on failure.
 */
package pl.torvitec.auth.services;

import android.content.Intent;
import android.util.Pair;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.EndSessionResponse;

import pl.torvitec.auth.actions.AuthorizationActions;
import pl.torvitec.auth.listeners.SessionListener;
import pl.torvitec.auth.listeners.UserDataListener;
import pl.torvitec.auth.user.UserData;

public interface AuthorizationService extends AppAuthAuthenticationService {
    Observable<UserData> getUserData();

    /**
     * The boolean lets callers ask for a refresh, while the parameterless overload leaves that
     * choice to the implementation.
     */
    Observable<UserData> getUserData(boolean forceRefresh);

    /**
     * Listener form of the same query, for callers that do not use RxJava.
     */
    void getUserData(UserDataListener listener);

    void getUserData(UserDataListener listener, boolean forceRefresh);

    String getUserId();

    String getAccessToken();

    String getIdToken();

    /**
     * Wrapped in a Single because obtaining a fresh token may need a network refresh, whereas
     * getAccessToken returns a String directly.
     */
    Single<String> getFreshAccessToken();

    AuthorizationActions getAuthorizationActions(ComponentActivity activity);

    AuthorizationActions getAuthorizationActions(ComponentActivity activity, LoginCallback loginCallback, LogoutCallback logoutCallback);

    /**
     * The launcher takes a String as its launch input and is bound to the given activity.
     */
    ActivityResultLauncher<String> getSafeLoginLauncher(ComponentActivity activity);

    /**
     * Every callback here is Nullable, so callers may supply only the stages they care about: the
     * login result, the raw activity result pair, or the token response.
     */
    ActivityResultLauncher<String> getSafeLoginLauncher(ComponentActivity activity, @Nullable LoginCallback loginCallback, @Nullable ActivityResultCallback<Pair<AuthorizationResponse, AuthorizationException>> activityResultCallback, @Nullable net.openid.appauth.AuthorizationService.TokenResponseCallback callback);

    /**
     * The logout launcher needs no input, hence its Void type.
     */
    ActivityResultLauncher<Void> getSafeLogoutLauncher(ComponentActivity activity);

    ActivityResultLauncher<Void> getSafeLogoutLauncher(ComponentActivity activity, @Nullable LogoutCallback logoutCallback, @Nullable ActivityResultCallback<Pair<EndSessionResponse, AuthorizationException>> activityResultCallback);

    void performActionWithFreshTokens(AuthState.AuthStateAction action);

    Intent getAccountManagementConsoleIntent(ComponentActivity activity);

    boolean getNeedsTokenRefresh();

    boolean isAuthorized();

    void registerSessionListener(SessionListener listener);

    void unregisterSessionListener(SessionListener listener);

    void registerUserDataListener(UserDataListener listener);

    void unregisterUserDataListener(UserDataListener listener);

    /**
     * Both outcomes are reported through the same object, and onError receives the AppAuth
     * exception.
     */
    interface LoginCallback {
        void onSuccess();

        void onError(AuthorizationException e);
    }

    interface LogoutCallback {
        void onSuccess();

        void onError(AuthorizationException e);
    }
}
