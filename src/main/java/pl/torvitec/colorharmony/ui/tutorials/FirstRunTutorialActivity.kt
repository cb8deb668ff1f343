/*
 * Runs the first-launch tutorial, which has seven pages built through the page builder. The last
 * page is shown by AnalyticsConsentTutorialPageFragment instead of a builder-described page. That
 * fragment keeps a consent flag, copies it into a checkbox on resume, updates it on clicks, and
 * applies it through AnalyticsConsentHelper on every pause and again on destroy. Both classes also
 * set flags on an AnalyticsConsentAlertHelper: consentDisplayed when the consent view is created,
 * and tutorialClosed whenever the activity pauses.
 */
package pl.torvitec.colorharmony.ui.tutorials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.helpers.AnalyticsConsentAlertHelper
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.firebase.analytics.consent.AnalyticsConsentHelper
import pl.torvitec.ui.commons.tutorial.AbstractTutorialActivity
import pl.torvitec.ui.commons.tutorial.DefaultTutorialPageFragment
import pl.torvitec.ui.commons.tutorial.TutorialPage

class FirstRunTutorialActivity : AbstractEnhancedTutorialActivity() {

    private val analyticsConsentAlertHelper: AnalyticsConsentAlertHelper by Delegates.instances()

    /**
     * Pages appear in call order: each addPage() opens a new page, the with... calls after it
     * configure that page, and build() returns the resulting list.
     */
    override fun configureTutorialPages(builder: AbstractTutorialActivity.TutorialPagesBuilder): List<TutorialPage> {
        return builder.addPage()
                .withTitle(R.string.tutorial_algorithms_title)
                .withDescription(R.string.tutorial_algorithms_description)
                .withImage(R.drawable.tutorial_algorithms, true)
                .addPage()
                .withTitle(R.string.tutorial_image_title)
                .withDescription(R.string.tutorial_image_description)
                .withImage(R.drawable.tutorial_image, true)
                .addPage()
                .withTitle(R.string.tutorial_camera_title)
                .withDescription(R.string.tutorial_camera_description)
                .withImage(R.drawable.tutorial_camera, true)
                .addPage()
                .withTitle(R.string.tutorial_color_details_title)
                .withDescription(R.string.tutorial_color_details_description)
                .withImage(R.drawable.tutorial_color_details, true)
                .addPage()
                .withTitle(R.string.tutorial_collections_title)
                .withDescription(R.string.tutorial_collections_description)
                .withImage(R.drawable.tutorial_collections, true)
                .addPage()
                .withTitle(R.string.tutorial_cloud_title)
                .withDescription(R.string.tutorial_cloud_desciption)
                .withImage(R.drawable.tutorial_cloud, true)
                .addPage()
                .withTitle(R.string.tutorial_analytics_title)
                .withDescription(R.string.tutorial_analytics_description)
                .withImage(R.drawable.tutorial_analytics, true)
                .withCustomImplementation { position: Int, tutorialPage: TutorialPage ->
                    val bundle = Bundle()
                    // The page goes into the fragment arguments under "page", and onCreateView
                    // reads it back under the same key, so a fragment recreated from its arguments
                    // still has it.
                    bundle.putSerializable("page", tutorialPage)
                    val fragment = AnalyticsConsentTutorialPageFragment()
                    fragment.arguments = bundle
                    // The lambda's last expression is the fragment used for this page; the
                    // position parameter is not used.
                    fragment
                }
                .build()
    }

    override fun onPause() {
        super.onPause()
        // This is set on every pause, not only when the tutorial finishes, so it also becomes true
        // if the user leaves the app partway through.
        analyticsConsentAlertHelper.tutorialClosed = true
    }

    /**
     * This page inflates its own consent layout with a checkbox, while the page data still arrives
     * through the "page" argument.
     */
    class AnalyticsConsentTutorialPageFragment : DefaultTutorialPageFragment() {

        private val analyticsConsentHelper: AnalyticsConsentHelper by Delegates.instances()

        private val analyticsConsentAlertHelper: AnalyticsConsentAlertHelper by Delegates.instances()

        /**
         * Starts as true, so leaving the page without touching the checkbox grants consent. It is
         * written to savedInstanceState, so a recreated fragment keeps the user's choice.
         */
        private var consentState: Boolean = true

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // This restores the saved choice after recreation; if the key is absent, the current
            // value (true) is kept.
            savedInstanceState?.let { consentState = it.getBoolean("consentState", consentState) }
            if (arguments != null) {
                // The cast allows null, so a missing "page" entry passes null to setTutorialPage
                // instead of throwing.
                setTutorialPage(arguments!!.getSerializable("page") as TutorialPage?)
            }
            // super.onCreateView is not called, so this layout replaces the view the parent
            // fragment would build.
            return inflater.inflate(R.layout.consent_tutorial_page, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // This flag is set as soon as the view exists, whether or not the user touches the
            // checkbox.
            analyticsConsentAlertHelper.consentDisplayed = true
            val checkBox = view.findViewById<CheckBox>(R.id.consent)
            // Only clicks change the flag; otherwise the checkbox is driven from consentState in
            // onResume.
            checkBox.setOnClickListener {
                consentState = checkBox.isChecked
            }
        }

        override fun onResume() {
            super.onResume()
            // This copies the stored choice into the view on each resume, so after a restore the
            // checkbox matches consentState.
            view?.findViewById<CheckBox>(R.id.consent)?.run {
                isChecked = consentState
            }
        }

        override fun onPause() {
            super.onPause()
            // The choice is applied on every pause and again in onDestroy, so it can be applied
            // more than once; each call picks give or revoke from the current flag.
            persistConsentChoice()
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putBoolean("consentState", consentState)
        }

        override fun onDestroy() {
            super.onDestroy()
            persistConsentChoice()
        }

        private fun persistConsentChoice() {
            // Both true, including the untouched default, and false are applied explicitly, so an
            // earlier opposite choice is overwritten.
            if (consentState) {
                analyticsConsentHelper.giveConsent()
            } else {
                analyticsConsentHelper.revokeConsent()
            }
        }
    }
}
