/*
 * Declares the same set of operations as AppAuth's own AuthorizationService: building and
 * launching authorization and end-session browser flows, running token and registration requests,
 * and giving access to the browser and custom tab helpers. Code that depends on this interface
 * instead of the library class can be given any implementation of these calls. Each flow comes in
 * overloads that add an optional cancel PendingIntent and a CustomTabsIntent for styling the
 * browser tab.
 */
package pl.torvitec.auth.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.CustomTabManager;

public interface AppAuthAuthenticationService {
    /**
     * Meant to be called once the implementation is no longer needed, after which no further
     * requests should be issued through it.
     */
    void dispose();

    /**
     * Returns an Intent to start yourself, for example with an activity result launcher, instead
     * of passing PendingIntents for completion and cancellation.
     */
    Intent getAuthorizationRequestIntent(@NonNull AuthorizationRequest request);

    Intent getAuthorizationRequestIntent(@NonNull AuthorizationRequest request, @NonNull CustomTabsIntent customTabsIntent);

    Intent getEndSessionRequestIntent(@NonNull EndSessionRequest request);

    Intent getEndSessionRequestIntent(@NonNull EndSessionRequest request, @NonNull CustomTabsIntent customTabsIntent);

    BrowserDescriptor getBrowserDescriptor();

    /**
     * The completedIntent is required in every overload, while canceledIntent is marked Nullable,
     * so callers may leave out a cancel target.
     */
    void performAuthorizationRequest(@NonNull AuthorizationRequest request, @NonNull PendingIntent completedIntent);

    void performAuthorizationRequest(
            @NonNull AuthorizationRequest request,
            @NonNull PendingIntent completedIntent,
            @NonNull CustomTabsIntent customTabsIntent);

    void performAuthorizationRequest(
            @NonNull AuthorizationRequest request,
            @NonNull PendingIntent completedIntent,
            @Nullable PendingIntent canceledIntent);

    void performAuthorizationRequest(@NonNull AuthorizationRequest request,
                                     @NonNull PendingIntent completedIntent,
                                     @Nullable PendingIntent canceledIntent,
                                     @NonNull CustomTabsIntent customTabsIntent);

    void performEndSessionRequest(@NonNull EndSessionRequest request,
                                  @NonNull PendingIntent completedIntent);

    void performEndSessionRequest(@NonNull EndSessionRequest request,
                                  @NonNull PendingIntent completedIntent,
                                  @Nullable PendingIntent canceledIntent);

    void performEndSessionRequest(@NonNull EndSessionRequest request,
                                  @NonNull PendingIntent completedIntent,
                                  @NonNull CustomTabsIntent customTabsIntent);

    void performEndSessionRequest(@NonNull EndSessionRequest request,
                                  @NonNull PendingIntent completedIntent,
                                  @Nullable PendingIntent canceledIntent,
                                  @NonNull CustomTabsIntent customTabsIntent);

    /**
     * Token results arrive asynchronously through the AppAuth callback, not as a return value.
     */
    void performTokenRequest(@NonNull TokenRequest request,
                             @NonNull net.openid.appauth.AuthorizationService.TokenResponseCallback callback);

    /**
     * clientAuthentication carries no Nullable or NonNull marker, unlike the callback that follows
     * it.
     */
    void performTokenRequest(@NonNull TokenRequest request,
                             ClientAuthentication clientAuthentication,
                             @NonNull net.openid.appauth.AuthorizationService.TokenResponseCallback callback);

    void performRegistrationRequest(
            @NonNull RegistrationRequest request,
            @NonNull net.openid.appauth.AuthorizationService.RegistrationResponseCallback callback);

    /**
     * The varargs parameter is marked Nullable, so callers may pass no URIs or null.
     */
    CustomTabsIntent.Builder createCustomTabsIntentBuilder(@Nullable Uri... otherLikelyBrowsers);

    CustomTabManager getCustomTabManager();
}
