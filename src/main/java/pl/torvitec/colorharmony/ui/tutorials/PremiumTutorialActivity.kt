/*
 * Shows the premium tutorial: two feature pages, followed by a third page whose content is
 * supplied entirely by UpgradePremiumFragment. The activity gets its AuthorizationActions from
 * AuthorizationService in onCreate and exposes them through the property required by
 * AuthorizationActionsActivity. isFullHeightPage marks only that third page as full height.
 */
package pl.torvitec.colorharmony.ui.tutorials

import android.os.Bundle
import pl.torvitec.auth.actions.AuthorizationActions
import pl.torvitec.auth.services.AuthorizationService
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.ui.common.fragments.UpgradePremiumFragment
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.ui.commons.tutorial.AbstractTutorialActivity
import pl.torvitec.ui.commons.tutorial.TutorialPage

class PremiumTutorialActivity : AbstractEnhancedTutorialActivity(), AuthorizationActionsActivity {

    private val authorizationService: AuthorizationService by Delegates.instances()

    /**
     * The property is lateinit, so reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var authorizationActions: AuthorizationActions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authorizationActions = authorizationService.getAuthorizationActions(this)
    }

    override fun isFullHeightPage(position: Int): Boolean {
        // Index 2 is the third, zero-based page, which is the upgrade page added last below.
        // Reordering or adding pages means changing this index.
        return position == 2
    }

    override fun configureTutorialPages(builder: AbstractTutorialActivity.TutorialPagesBuilder): List<TutorialPage> {
        // The third page sets no title, description or image, because UpgradePremiumFragment
        // provides all of its content.
        return builder.addPage()
                .withTitle(R.string.tutorial_advanced_palette_title)
                .withDescription(R.string.tutorial_advanced_palette_desciption)
                .withImage(R.drawable.tutorial_advanced, true)
                .addPage()
                .withTitle(R.string.tutorial_cloud_title)
                .withDescription(R.string.tutorial_cloud_desciption)
                .withImage(R.drawable.tutorial_cloud, true)
                .addPage()
                .withCustomImplementation { _, _ -> UpgradePremiumFragment() }
                .build()
    }
}
