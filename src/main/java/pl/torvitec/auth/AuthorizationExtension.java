/*
 * Wires the OpenID authorization feature into the application context at startup. setup first
 * rejects a configuration that lacks a client ID or redirect URL. It then registers a Gson, an
 * auth-state manager, fixed fallback endpoints, a service configurator, a request factory, an
 * AppAuth configuration factory, the authorization service and two listener handlers, each under a
 * name and most under an alias. Each factory lambda fetches its dependencies by those alias names,
 * so one AuthStateManager is shared by the configurator, the request factory and the service.
 * onContextReady then asks the configurator to configure the service, which relies on those
 * registrations.
 */
package pl.torvitec.auth;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Objects;
import java.util.function.Supplier;

import net.openid.appauth.AuthorizationServiceConfiguration;

import pl.torvitec.auth.factory.AppAuthConfigurationFactory;
import pl.torvitec.auth.factory.OAuthRequestsFactory;
import pl.torvitec.auth.internal.annotations.handlers.AuthorizationSessionListenersHandler;
import pl.torvitec.auth.internal.annotations.handlers.UserDataListenersHandler;
import pl.torvitec.auth.internal.callbacks.AuthorizationEventsActivityCallback;
import pl.torvitec.auth.internal.factory.DefaultAppAuthConfigurationFactory;
import pl.torvitec.auth.internal.factory.DefaultOAuthRequestsFactory;
import pl.torvitec.auth.internal.managers.AuthStateManager;
import pl.torvitec.auth.internal.services.DefaultAuthorizationService;
import pl.torvitec.auth.internal.services.DefaultAuthorizationServiceConfigurator;
import pl.torvitec.auth.services.AuthorizationService;
import pl.torvitec.auth.services.AuthorizationServiceConfigurator;
import pl.torvitec.core.annotations.ActivityLifecycleCallbacks;
import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;

/**
 * The class-level annotations give the extension its display name and attach
 * AuthorizationEventsActivityCallback as its activity lifecycle callback.
 */
@Meta(name = "Torvitec Authorization")
@ActivityLifecycleCallbacks(AuthorizationEventsActivityCallback.class)
public class AuthorizationExtension implements Extension {

    /**
     * These configuration keys are also written by AuthConfigurationBuilder, which stores scopes
     * as one comma-joined string.
     */
    public static final String OPEN_ID_AUTHORIZATION_SCOPES_CONFIG_KEY = "openIdAuthorizationScopes";
    public static final String OPEN_ID_ISSUER_CONFIG_KEY = "openIdIssuer";
    public static final String OPEN_ID_DISCOVERY_URL_CONFIG_KEY = "openIdDiscoveryUrl";
    public static final String OPEN_ID_ACCOUNT_CONSOLE_URL_CONFIG_KEY = "openIdAccountConsoleUrl";
    public static final String OPEN_ID_CLIENT_ID_CONFIG_KEY = "openIdClientId";
    public static final String OPEN_ID_REDIRECT_URL_CONFIG_KEY = "openIdRedirectUrl";
    /**
     * setup reads this with a default of true, so fetching on startup stays on unless it is set to
     * false.
     */
    public static final String OPEN_ID_FETCH_CONFIGURATION_ON_STARTUP_CONFIG_KEY = "openIdFetchConfigurationOnStartup";
    /**
     * setup reads this with a default of false, so Chrome is not preferred unless it is enabled.
     */
    public static final String OPEN_ID_PREFER_CHROME_CONFIG_KEY = "openIdPreferChrome";
    public static final String OPEN_ID_CACHE_SHARED_PREF = "openIdCache";

    @Override
    public void setup(ContextBuilder contextBuilder, Configuration configuration) {
        // Check if some mandatory configuration is set
        Objects.requireNonNull(configuration.getString(OPEN_ID_CLIENT_ID_CONFIG_KEY), "OpenId client ID is not provided");
        // Both checks throw NullPointerException with the given message, so setup fails before any
        // instance is registered.
        Objects.requireNonNull(configuration.getString(OPEN_ID_REDIRECT_URL_CONFIG_KEY), "OpenId redirect URL is not provided");

        //fallback value used for account console if 'openIdAccountConsoleUrl' property is not provided
        final Supplier<String> fallbackAccountConsoleUrl = () -> {
            // The issuer falls back to the same default realm URL that the configurator receives.
            Uri uri = Uri.parse(configuration.getString(OPEN_ID_ISSUER_CONFIG_KEY, "https://id.identity-provider.example/realms/default"));
            return uri.getPath() != null ? uri.toString().replace(uri.getPath(), "") : uri.toString();
        };

        // The fallback AuthorizationServiceConfiguration takes, in AppAuth's order, the
        // authorization, token, registration and end-session endpoints, and is passed to the
        // configurator by name along with the issuer and the optional discovery URL. The Android
        // Context is looked up under the name context, which this extension does not register.
        // Scopes are split on commas, so "openid,profile" yields two entries and the default
        // "openid" yields one. Java evaluates fallbackAccountConsoleUrl.get() before calling
        // getString, so the issuer is parsed even when the account console key is set.
        contextBuilder.addInstance("authGson", Gson.class, context -> new Gson())
                .addInstance("defaultAuthStateManager", AuthStateManager.class, context -> new AuthStateManager(context.<Context>getInstance("context"))).withAlias("authStateManager")
                .addValue("fallbackOpenIdConfiguration", new AuthorizationServiceConfiguration(
                        Uri.parse("https://id.identity-provider.example/realms/default/protocol/openid-connect/auth"),
                        Uri.parse("https://id.identity-provider.example/realms/default/protocol/openid-connect/token"),
                        Uri.parse("https://id.identity-provider.example/realms/default/clients-registrations/openid-connect"),
                        Uri.parse("https://id.identity-provider.example/realms/default/protocol/openid-connect/logout")
                ))
                .addInstance("defaultAuthorizationServiceConfigurator", AuthorizationServiceConfigurator.class, context -> new DefaultAuthorizationServiceConfigurator(
                        context.<AuthStateManager>getInstance("authStateManager"),
                        configuration.getString(OPEN_ID_ISSUER_CONFIG_KEY, "https://id.identity-provider.example/realms/default"),
                        configuration.getString(OPEN_ID_DISCOVERY_URL_CONFIG_KEY),
                        context.<AuthorizationServiceConfiguration>getInstance("fallbackOpenIdConfiguration"),
                        configuration.getBoolean(OPEN_ID_FETCH_CONFIGURATION_ON_STARTUP_CONFIG_KEY, true)
                )).withAlias("authorizationServiceConfigurator")
                .addInstance("defaultOAuthRequestsFactory", OAuthRequestsFactory.class, context -> new DefaultOAuthRequestsFactory(
                        configuration.getString(OPEN_ID_CLIENT_ID_CONFIG_KEY, "android-app"),
                        configuration.getString(OPEN_ID_AUTHORIZATION_SCOPES_CONFIG_KEY, "openid").split(","),
                        configuration.getString(OPEN_ID_REDIRECT_URL_CONFIG_KEY, "oauth://app.identity-provider.example/callback"),
                        context.<AuthStateManager>getInstance("authStateManager")
                )).withAlias("oAuthRequestsFactory")
                .addInstance("defaultAppAuthConfigurationFactory", DefaultAppAuthConfigurationFactory.class, context -> new DefaultAppAuthConfigurationFactory(
                        context.<Context>getInstance("context"),
                        configuration.getBoolean(OPEN_ID_PREFER_CHROME_CONFIG_KEY, false)
                )).withAlias("appAuthConfigurationFactory")
                .addInstance("defaultAuthorizationService", AuthorizationService.class, context -> new DefaultAuthorizationService(
                        context.<Context>getInstance("context"),
                        context.<AppAuthConfigurationFactory>getInstance("appAuthConfigurationFactory"),
                        context.<Gson>getInstance("authGson"),
                        context.<AuthStateManager>getInstance("authStateManager"),
                        context.<OAuthRequestsFactory>getInstance("oAuthRequestsFactory"),
                        context.<AuthorizationServiceConfigurator>getInstance("authorizationServiceConfigurator"),
                        configuration.getString(OPEN_ID_ACCOUNT_CONSOLE_URL_CONFIG_KEY, fallbackAccountConsoleUrl.get())
                )).withAlias("authorizationService")
                .addInstance("authorizationSessionListenersHandler", AuthorizationSessionListenersHandler.class, context -> new AuthorizationSessionListenersHandler(
                        context.<AuthorizationService>getInstance("authorizationService")
                ))
                .addInstance("userDataListenersHandler", UserDataListenersHandler.class, context -> new UserDataListenersHandler(
                        context.<AuthorizationService>getInstance("authorizationService")
                ))
        ;
    }

    @Override
    public void onContextReady(InstanceFactory instanceFactory) {
        // Runs after setup has declared every instance and resolves the configurator through its
        // alias; this method acts on a registered object rather than declaring one.
        instanceFactory.<AuthorizationServiceConfigurator>getInstance("authorizationServiceConfigurator").configureAuthorizationService();
    }
}
