/*
 * Adapts AppAuth's end-session flow to the AndroidX activity-result API. createIntent builds the
 * logout intent from the request factory, and parseResult turns the returned intent into a
 * response and exception pair.
 */
package pl.torvitec.auth.contracts;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.EndSessionResponse;

import pl.torvitec.auth.factory.OAuthRequestsFactory;
import pl.torvitec.auth.internal.managers.AuthStateManager;

public class EndSessionUsingCustomTabsContract extends ActivityResultContract<Void, Pair<EndSessionResponse, AuthorizationException>> {

    private OAuthRequestsFactory oAuthRequestsFactory;
    private AuthorizationService authorizationService;
    private AuthStateManager authStateManager;

    public EndSessionUsingCustomTabsContract(OAuthRequestsFactory oAuthRequestsFactory, AuthorizationService authorizationService, AuthStateManager authStateManager) {
        this.oAuthRequestsFactory = oAuthRequestsFactory;
        this.authorizationService = authorizationService;
        this.authStateManager = authStateManager;
    }

    /**
     * True once the current auth state holds an AuthorizationServiceConfiguration; the inspection
     * suppression assumes getCurrent never returns null.
     */
    public boolean isReady() {
        //noinspection ConstantConditions
        return authStateManager.getCurrent().getAuthorizationServiceConfiguration() != null;
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        // The Context argument is unused, and the request comes entirely from the factory.
        return authorizationService.getEndSessionRequestIntent(oAuthRequestsFactory.getEndSessionRequest());
    }

    @Override
    public Pair<EndSessionResponse, AuthorizationException> parseResult(int resultCode, @Nullable Intent intent) {
        // A missing result intent yields null rather than a pair, so callers must handle null
        // separately from an error.
        if (intent == null) {
            return null;
        }

        // resultCode is ignored. AppAuth's fromIntent returns null for whichever part the intent
        // lacks, so normally one side of the pair is null.
        EndSessionResponse response = EndSessionResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);
        return new Pair<>(response, ex);
    }
}
