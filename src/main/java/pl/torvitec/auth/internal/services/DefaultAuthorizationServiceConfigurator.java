/*
 * Makes sure the AuthStateManager holds a service configuration. It installs a fallback when none
 * exists and, when needed, fetches the OpenID discovery document and stores the result in a new
 * auth state. A fetch is needed when alwaysFetchNewConfiguration is set, when no configuration
 * exists, or when the stored discovery document is missing or names another issuer. The fetched
 * result arrives later through AppAuth's callback.
 */
package pl.torvitec.auth.internal.services;

import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Optional;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;

import pl.torvitec.auth.internal.managers.AuthStateManager;
import pl.torvitec.auth.services.AuthorizationServiceConfigurator;

public class DefaultAuthorizationServiceConfigurator implements AuthorizationServiceConfigurator {

    public static final String TAG =
            DefaultAuthorizationServiceConfigurator.class.getCanonicalName();
    private AuthStateManager authStateManager;
    private String openIdIssuer;
    /**
     * May be null; in that case configureAuthorizationService derives it from the issuer on first
     * use and keeps it for later calls.
     */
    private String openIdDiscoveryUrl;
    private AuthorizationServiceConfiguration fallbackConfiguration;
    /**
     * When true, every call fetches discovery, even if the stored issuer matches.
     */
    private boolean alwaysFetchNewConfiguration;

    public DefaultAuthorizationServiceConfigurator(AuthStateManager authStateManager,
                                                   String openIdIssuer,
                                                   String openIdDiscoveryUrl,
                                                   AuthorizationServiceConfiguration fallbackConfiguration,
                                                   boolean alwaysFetchNewConfiguration) {
        this.authStateManager = authStateManager;
        this.openIdIssuer = openIdIssuer;
        this.openIdDiscoveryUrl = openIdDiscoveryUrl;
        this.fallbackConfiguration = fallbackConfiguration;
        this.alwaysFetchNewConfiguration = alwaysFetchNewConfiguration;
    }

    @Override
    public void configureAuthorizationService() {
        // Example: with the flag false and a stored document whose issuer equals openIdIssuer, the
        // chain yields true, fetchNew is false, and nothing else happens. A fallback configuration
        // without a discovery document yields an empty Optional, so orElse(false) forces a fetch.
        boolean fetchNew = alwaysFetchNewConfiguration ||
                authStateManager.getCurrent().getAuthorizationServiceConfiguration() == null ||
                !Optional.ofNullable(
                                authStateManager.getCurrent().getAuthorizationServiceConfiguration().discoveryDoc)
                        .map(AuthorizationServiceDiscovery::getIssuer)
                        .map(openIdIssuer::equals)
                        .orElse(false);
        // fetchNew was computed before this step, so a state that had no configuration still
        // triggers a fetch after the fallback is installed.
        if (authStateManager.getCurrent().getAuthorizationServiceConfiguration() == null) {
            authStateManager.replace(new AuthState(fallbackConfiguration));
        }
        if (!fetchNew) {
            return;
        }

        if (openIdDiscoveryUrl == null) {
            // Appends the segments .well-known and openid-configuration to the issuer URI to form
            // the standard discovery location.
            openIdDiscoveryUrl =
                    Uri.parse(openIdIssuer)
                            .buildUpon()
                            .appendPath(".well-known")
                            .appendPath("openid-configuration")
                            .build().toString();
        }
        AuthorizationServiceConfiguration.fetchFromUrl(
                Uri.parse(openIdDiscoveryUrl),
                (serviceConfiguration, ex) -> {
                    if (serviceConfiguration != null) {
                        Log.i(TAG, "Successfully fetched OpenID configuration from " + openIdDiscoveryUrl);
                        try {
                            AuthorizationServiceConfiguration currentConfig =
                                    authStateManager.getCurrent().getAuthorizationServiceConfiguration();
                            // If either side lacks a discovery document, the comparison is skipped
                            // and the fetched configuration is installed.
                            if (currentConfig == null ||
                                    currentConfig.discoveryDoc == null ||
                                    serviceConfiguration.discoveryDoc == null) {
                                // Do nothing
                            } else if (
                                    JsonParser.parseString(currentConfig.discoveryDoc.docJson.toString()).equals(
                                            JsonParser.parseString(serviceConfiguration.discoveryDoc.docJson.toString()))) {
                                Log.i(TAG, "Fetched OpenID configuration is the same as already loaded");
                                return;
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            // A parse failure is only logged and falls through to installing the
                            // fetched configuration.
                            Log.e(TAG, "Unable to parse OpenID discovery document", jsonSyntaxException);
                        }
                        // The new AuthState carries only the configuration, so any tokens in the
                        // previous state are dropped.
                        authStateManager.replace(new AuthState(serviceConfiguration));
                    }
                    // A failed fetch leaves the current state as it was, which may be the fallback
                    // installed above.
                    if (ex != null) {
                        Log.e(TAG, "Unable to fetch authentication");
                    }
                }
        );
    }

}
