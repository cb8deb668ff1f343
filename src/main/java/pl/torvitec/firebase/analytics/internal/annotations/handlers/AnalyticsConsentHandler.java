/*
 * Turns an AnalyticsConsent annotation into configuration properties. It marks consent as required
 * and copies the alert flag, preference file name and preference key from the annotation into the
 * shared Configuration, where the consent helper and listener later read them.
 */
package pl.torvitec.firebase.analytics.internal.annotations.handlers;

import android.content.Context;

import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.AndroidUtils;
import pl.torvitec.firebase.analytics.annotations.AnalyticsConsent;

public class AnalyticsConsentHandler implements ExtensionAnnotation.Handler<AnalyticsConsent>{

    /**
     * Sentinel value for sharedPreferencesName meaning the app's default SharedPreferences file
     * should be used.
     */
    public static final String DEFAULT_NAME = "__DEFAULT__";
    protected Context context;
    protected Configuration configuration;

    public AnalyticsConsentHandler(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    public void handle(AnalyticsConsent annotation, Extension extension, ContextBuilder contextBuilder, TorvitecApplication application) {
        // A name equal to the sentinel is swapped for the default preferences file name resolved
        // from the context, so the sentinel itself is never stored as the file name.
        String sharedPreferencesName = annotation.sharedPreferencesName();
        if(sharedPreferencesName.equals(DEFAULT_NAME))
            sharedPreferencesName = AndroidUtils.getDefaultSharedPreferencesName(context);

        // Consent is forced to required whenever this handler runs, because the annotation has no
        // attribute that makes it optional.
        configuration.setProperty("consentRequired", true);
        configuration.setProperty("showConsentAlert", annotation.showRequestAlert());
        configuration.setProperty("firebaseAnalyticsSharedPreferencesName", sharedPreferencesName);
        configuration.setProperty("firebaseAnalyticsSharedPreferencesKey", annotation.preferenceKey());
    }
}
