/*
 * A base activity for entry screens that, on each resume, asks the shared consent helper whether
 * to show the analytics consent alert, and shows it if so.
 */
package pl.torvitec.colorharmony

import pl.torvitec.colorharmony.ui.common.activities.BasicActivity
import pl.torvitec.colorharmony.ui.common.helpers.AnalyticsConsentAlertHelper
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.core.kotlin.Delegates

abstract class InitialActivity: BasicActivity() {

    protected val analyticsConsentAlertHelper: AnalyticsConsentAlertHelper by Delegates.instances()
    protected val configuration: Configuration by Delegates.instances()

    override fun onResume() {
        super.onResume()

        if (analyticsConsentAlertHelper.shouldDisplayConsentAlert()) {
            // The helper is marked as displayed before the alert is shown, so its later checks can
            // take the alert into account.
            analyticsConsentAlertHelper.consentDisplayed = true
            analyticsConsentAlertHelper.showAlert(this)
        }
    }
}
