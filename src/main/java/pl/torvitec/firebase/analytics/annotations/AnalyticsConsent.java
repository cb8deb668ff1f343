/*
 * Runtime-visible marker for types, processed by the AnalyticsConsentHandler instance that
 * FirebaseAnalyticsExtension registers under the alias "analyticsConsentHandler"; its elements
 * give the consent preference location and whether to show the request alert.
 */
package pl.torvitec.firebase.analytics.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.firebase.analytics.internal.annotations.handlers.AnalyticsConsentHandler;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@ExtensionAnnotation(
        handler = AnalyticsConsentHandler.class,
        handlerInstance = "analyticsConsentHandler"
)
public @interface AnalyticsConsent {
    String sharedPreferencesName() default "__DEFAULT__";

    String preferenceKey() default "analytics_consent";

    boolean showRequestAlert() default true;
}
