/*
 * Adapts AppAuth's authorization flow to the AndroidX activity-result API. It takes an extra scope
 * string as input and returns the authorization response and exception as a pair.
 */
package pl.torvitec.auth.contracts;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import pl.torvitec.auth.factory.OAuthRequestsFactory;
import pl.torvitec.auth.internal.managers.AuthStateManager;

public class LoginUsingCustomTabsContract extends ActivityResultContract<String, Pair<AuthorizationResponse, AuthorizationException>> {

    private OAuthRequestsFactory oAuthRequestsFactory;
    private AuthorizationService authorizationService;
    private AuthStateManager authStateManager;

    public LoginUsingCustomTabsContract(OAuthRequestsFactory oAuthRequestsFactory, AuthorizationService authorizationService, AuthStateManager authStateManager) {
        this.oAuthRequestsFactory = oAuthRequestsFactory;
        this.authorizationService = authorizationService;
        this.authStateManager = authStateManager;
    }

    /**
     * Uses the same readiness rule as the end-session contract: a service configuration must be
     * present in the current auth state.
     */
    public boolean isReady() {
        //noinspection ConstantConditions
        return authStateManager.getCurrent().getAuthorizationServiceConfiguration() != null;
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String scope) {
        // The scope input is passed to the factory, which builds the request; the Context argument
        // is unused.
        return authorizationService.getAuthorizationRequestIntent(oAuthRequestsFactory.getAuthorizationRequest(scope));
    }

    @Override
    public Pair<AuthorizationResponse, AuthorizationException> parseResult(int resultCode, @Nullable Intent intent) {
        // A null intent gives a null result instead of a pair.
        if (intent == null) {
            return null;
        }

        // resultCode is not consulted. fromIntent returns null for the part the intent lacks, so
        // success and failure are told apart by which element is set.
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);
        return new Pair<>(response, ex);
    }
}
