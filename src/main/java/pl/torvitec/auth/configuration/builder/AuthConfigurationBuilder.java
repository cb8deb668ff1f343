package pl.torvitec.auth.configuration.builder;

import pl.torvitec.auth.AuthorizationExtension;
import pl.torvitec.core.configuration.builder.impl.BaseConfigurationBuilder;

/**
 * Writes under AuthorizationExtension's key constants, so the property names always match what its
 * setup reads.
 */
public class AuthConfigurationBuilder extends BaseConfigurationBuilder {

    /**
     * Configure OpenId IDP issuer URL
     * @param issuer Issuer to set
     * @return AuthConfigurationBuilder instance for further configuration
     */
    public AuthConfigurationBuilder setIssuer(String issuer) {
        // When no account console URL is set, this issuer with its path removed also becomes the
        // console URL.
        this.setProperty(AuthorizationExtension.OPEN_ID_ISSUER_CONFIG_KEY, issuer);

        return this;
    }

    /**
     * Configs URL for account console link
     * @param accountConsoleUrl accountConsoleUrl to set
     * @return AuthConfigurationBuilder instance for further configuration
     */
    public AuthConfigurationBuilder setAccountConsoleUrl(String accountConsoleUrl) {
        this.setProperty(AuthorizationExtension.OPEN_ID_ACCOUNT_CONSOLE_URL_CONFIG_KEY, accountConsoleUrl);

        return this;
    }

    /**
     * Configure OpenId IDP discovery URL
     * @param discoveryUrl Discovery URL to set
     * @return AuthConfigurationBuilder instance for further configuration
     */
    public AuthConfigurationBuilder setDiscoveryUrl(String discoveryUrl) {
        this.setProperty(AuthorizationExtension.OPEN_ID_DISCOVERY_URL_CONFIG_KEY, discoveryUrl);

        return this;
    }

    /**
     * Configure OpenId IDP client ID (e.g android-app)
     * @param clientId Client ID to set
     * @return AuthConfigurationBuilder instance for further configuration
     */
    public AuthConfigurationBuilder setClientId(String clientId) {
        // Required: setup fails with NullPointerException if this was never set.
        this.setProperty(AuthorizationExtension.OPEN_ID_CLIENT_ID_CONFIG_KEY, clientId);

        return this;
    }

    /**
     * Configure OpenId IDP authorization scopes (e.g openid)
     * @param scopes Scopes to set
     * @return AuthConfigurationBuilder instance for further configuration
     */
    public AuthConfigurationBuilder setAuthorizationScopes(String... scopes) {
        // The scopes are joined with "," here and split on "," in setup, so a scope containing a
        // comma becomes two scopes. With no arguments this stores "", which splits back into one
        // empty scope: [""].
        this.setProperty(AuthorizationExtension.OPEN_ID_AUTHORIZATION_SCOPES_CONFIG_KEY, String.join(",", scopes));

        return this;
    }

    /**
     * Configure OpenId IDP redirect URL
     * @param redirectUrl Redirect URL to set
     * @return AuthConfigurationBuilder instance for further configuration
     */
    public AuthConfigurationBuilder setRedirectUrl(String redirectUrl) {
        // Required: setup fails with NullPointerException if this was never set.
        this.setProperty(AuthorizationExtension.OPEN_ID_REDIRECT_URL_CONFIG_KEY, redirectUrl);

        return this;
    }

    /**
     * Configure boolean indicating if provider configuration should be fetched on startup
     * @param fetch Whether provider configuration should be fetched on startup
     * @return AuthConfigurationBuilder instance for further configuration
     */
    public AuthConfigurationBuilder fetchConfigurationOnStartup(boolean fetch) {
        // If this is never called, setup treats the value as true.
        this.setProperty(AuthorizationExtension.OPEN_ID_FETCH_CONFIGURATION_ON_STARTUP_CONFIG_KEY, fetch);

        return this;
    }

    /**
     * Configure boolean indicating if chrome instead of Custom Tabs browser usage should be preferred given OpenId IDP support
     * @param preferChrome Whether chrome should be preferred for authorization
     * @return AuthConfigurationBuilder instance for further configuration
     */
    public AuthConfigurationBuilder preferChromeForAuthorization(boolean preferChrome) {
        // If this is never called, setup treats the value as false.
        this.setProperty(AuthorizationExtension.OPEN_ID_PREFER_CHROME_CONFIG_KEY, preferChrome);

        return this;
    }
}
