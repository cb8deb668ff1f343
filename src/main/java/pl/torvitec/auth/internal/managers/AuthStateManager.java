package pl.torvitec.auth.internal.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import java.util.concurrent.atomic.AtomicReference;

import pl.torvitec.auth.AuthorizationExtension;

/**
 * Keeps the current AppAuth {@link AuthState} in memory and persists every change to the
 * "openIdCache" shared preferences, so the session survives a restart of the application.
 */
public class AuthStateManager {

    public static final String TAG = AuthStateManager.class.getCanonicalName();
    public static final String AUTH_STATE_SHARED_PREFS_KEY = "authState";

    protected SharedPreferences sharedPreferences;

    /**
     * Read lazily from the preferences on the first getCurrent call.
     */
    protected AtomicReference<AuthState> currentAuthState = new AtomicReference<>();

    public AuthStateManager(Context context) {
        this.sharedPreferences = context.getSharedPreferences(
                AuthorizationExtension.OPEN_ID_CACHE_SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Never null: without a stored state an empty {@link AuthState} is returned.
     */
    public synchronized AuthState getCurrent() {
        if (currentAuthState.get() != null) {
            return currentAuthState.get();
        }
        AuthState state = readState();
        currentAuthState.set(state);
        return state;
    }

    public synchronized AuthState replace(AuthState state) {
        writeState(state);
        currentAuthState.set(state);
        return state;
    }

    public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response,
                                                           AuthorizationException ex) {
        AuthState current = getCurrent();
        current.update(response, ex);
        return replace(current);
    }

    public synchronized AuthState updateAfterTokenResponse(TokenResponse response,
                                                           AuthorizationException ex) {
        AuthState current = getCurrent();
        current.update(response, ex);
        return replace(current);
    }

    protected AuthState readState() {
        String stateJson = sharedPreferences.getString(AUTH_STATE_SHARED_PREFS_KEY, null);
        if (stateJson == null) {
            return new AuthState();
        }
        try {
            return AuthState.jsonDeserialize(stateJson);
        } catch (JSONException e) {
            // A broken stored state is dropped and the session starts empty.
            Log.w(TAG, "Failed to deserialize stored auth state - discarding", e);
            return new AuthState();
        }
    }

    protected void writeState(AuthState state) {
        // commit, not apply: the state must be on disk before a token refresh or logout goes on.
        sharedPreferences.edit()
                .putString(AUTH_STATE_SHARED_PREFS_KEY, state.jsonSerializeString())
                .commit();
    }
}
