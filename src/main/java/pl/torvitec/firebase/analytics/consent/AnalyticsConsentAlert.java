/*
 * Shows a dialog asking the user for analytics consent and passes the answer to the supplied
 * consent helper: the positive button records consent, the negative button revokes it.
 */
package pl.torvitec.firebase.analytics.consent;

import android.app.Activity;
import android.app.AlertDialog;

import pl.torvitec.firebase.analytics.R;

public class AnalyticsConsentAlert {
    protected AnalyticsConsentHelper analyticsConsentHelper;

    public AnalyticsConsentAlert(AnalyticsConsentHelper analyticsConsentHelper) {
        this.analyticsConsentHelper = analyticsConsentHelper;
    }

    /**
     * Dismissing the dialog without pressing a button calls neither helper method, so the stored
     * flag stays as it was.
     */
    public void showAlert(Activity activity) {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.analytics_consent_title)
            .setMessage(R.string.analytics_consent_message)
            .setNegativeButton(R.string.deny, (dialog, which) -> analyticsConsentHelper.revokeConsent())
            .setPositiveButton(R.string.accept, (dialog, which) -> analyticsConsentHelper.giveConsent())
            .show();
    }
}
