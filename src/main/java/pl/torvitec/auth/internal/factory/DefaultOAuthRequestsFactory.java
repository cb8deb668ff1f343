/*
 * Builds AppAuth authorization and end-session requests from a fixed client ID, scopes and
 * redirect URI, together with the service configuration held in the current auth state. Both
 * methods return null while that auth state has no service configuration, so callers must have
 * that configuration in place first and must handle a null result.
 */
package pl.torvitec.auth.internal.factory;

import android.net.Uri;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.ResponseTypeValues;

import pl.torvitec.auth.factory.OAuthRequestsFactory;
import pl.torvitec.auth.internal.managers.AuthStateManager;

public class DefaultOAuthRequestsFactory implements OAuthRequestsFactory {

    private String clientId;
    /**
     * Array of scope strings passed unchanged to the authorization request builder.
     */
    private String[] scopes;
    private Uri redirectUri;
    private AuthStateManager authStateManager;

    public DefaultOAuthRequestsFactory(String clientId, String[] scopes, String redirectUri, AuthStateManager authStateManager) {
        this.clientId = clientId;
        this.scopes = scopes;
        // Parsed once here and reused as both the authorization redirect and the post-logout
        // redirect.
        this.redirectUri = Uri.parse(redirectUri);
        this.authStateManager = authStateManager;
    }

    @Override
    public AuthorizationRequest getAuthorizationRequest(String country) {
        // The configuration is read fresh from the current auth state on every call, so later
        // changes to that state take effect.
        AuthorizationServiceConfiguration authorizationServiceConfiguration = authStateManager.getCurrent().getAuthorizationServiceConfiguration();
        if (authorizationServiceConfiguration != null) {
            // The request uses the authorization code response type, and the country argument is
            // sent as the login hint.
            return new AuthorizationRequest.Builder(authorizationServiceConfiguration, clientId, ResponseTypeValues.CODE, redirectUri)
                    .setScopes(scopes)
                    .setLoginHint(country)
                    .build();
        }
        // Null here means no service configuration has been set yet.
        return null;
    }

    @Override
    public EndSessionRequest getEndSessionRequest() {
        AuthorizationServiceConfiguration authorizationServiceConfiguration = authStateManager.getCurrent().getAuthorizationServiceConfiguration();
        if (authorizationServiceConfiguration != null) {
            // The ID token hint comes from the current auth state and may be null if no ID token
            // is stored.
            return new EndSessionRequest.Builder(authorizationServiceConfiguration)
                    .setIdTokenHint(authStateManager.getCurrent().getIdToken())
                    .setPostLogoutRedirectUri(redirectUri)
                    .build();
        }
        return null;
    }
}
