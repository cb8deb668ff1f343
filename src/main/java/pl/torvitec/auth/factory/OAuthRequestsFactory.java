/*
 * Builds the AppAuth authorization request for a given country, and the end-session request.
 */
package pl.torvitec.auth.factory;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.EndSessionRequest;

public interface OAuthRequestsFactory {

    AuthorizationRequest getAuthorizationRequest(String country);

    EndSessionRequest getEndSessionRequest();
}
