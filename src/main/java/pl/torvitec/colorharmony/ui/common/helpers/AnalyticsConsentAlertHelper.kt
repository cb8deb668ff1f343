/*
 * Keeps four launch, tutorial and consent flags that callers set, and combines them to decide
 * whether the analytics consent alert should appear.
 */
package pl.torvitec.colorharmony.ui.common.helpers

import pl.torvitec.firebase.analytics.consent.AnalyticsConsentAlert
import pl.torvitec.firebase.analytics.consent.AnalyticsConsentHelper

class AnalyticsConsentAlertHelper(analyticsConsentHelper: AnalyticsConsentHelper) : AnalyticsConsentAlert(analyticsConsentHelper) {

    var firstAppLaunch: Boolean = false
    var tutorialLaunched: Boolean = false
    var tutorialClosed: Boolean = false
    var consentDisplayed: Boolean = false

    /**
     * True only on a first launch where the tutorial never started or has closed, and only while
     * the consent is still unshown.
     */
    fun shouldDisplayConsentAlert() =
        firstAppLaunch && (!tutorialLaunched || tutorialClosed) && !consentDisplayed
}
