/*
 * When the application reports its first-launch activity start, shows the consent alert over the
 * started activity if showConsentAlert is set and the helper reports that no consent was given.
 */
package pl.torvitec.firebase.analytics.callbacks;

import android.app.Activity;

import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.firebase.analytics.FirebaseAnalyticsExtension;
import pl.torvitec.firebase.analytics.consent.AnalyticsConsentAlert;
import pl.torvitec.firebase.analytics.consent.AnalyticsConsentHelper;

public class AnalyticsConsentApplicationLifecycleCallbacks implements TorvitecApplication.ApplicationLifecycleCallbacks {

    /**
     * Both collaborators are supplied by the extension's factory through the
     * "analyticsConsentAlert" and "analyticsConsentHelper" aliases.
     */
    protected AnalyticsConsentAlert analyticsConsentAlert;
    protected AnalyticsConsentHelper analyticsConsentHelper;

    public AnalyticsConsentApplicationLifecycleCallbacks(AnalyticsConsentAlert analyticsConsentAlert, AnalyticsConsentHelper analyticsConsentHelper) {
        this.analyticsConsentAlert  = analyticsConsentAlert;
        this.analyticsConsentHelper = analyticsConsentHelper;
    }

    @Override
    public void handleFirstLaunchActivityStart(TorvitecApplication application, Activity startedActivity, int activitiesStartedCount) {
        Configuration configuration = application.getConfiguration();

        // With no configuration nothing is shown, and since showConsentAlert defaults to false the
        // alert appears only when it is enabled explicitly.
        if (configuration != null) {
            boolean showConsentAlert = configuration.getBoolean(FirebaseAnalyticsExtension.SHOW_REQUEST_PERMISSION_ALERT_CONFIG_KEY, false);
            if (showConsentAlert && !analyticsConsentHelper.isConsentGiven()) {
                analyticsConsentAlert.showAlert(startedActivity);
            }
        }
    }

}
