/*
 * Shows the full-screen premium upgrade screen. It finishes when the premium subscription cannot
 * be bought, lets content draw under the system bars and hides the action bar. It then sets the
 * layout, builds authorization actions for this activity, exposed through
 * AuthorizationActionsActivity, and shows UpgradePremiumFragment in its container.
 */
package pl.torvitec.colorharmony

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import pl.torvitec.auth.actions.AuthorizationActions
import pl.torvitec.auth.services.AuthorizationService
import pl.torvitec.billing.services.BillingService
import pl.torvitec.colorharmony.ui.common.fragments.UpgradePremiumFragment
import pl.torvitec.colorharmony.ui.tutorials.AuthorizationActionsActivity
import pl.torvitec.core.kotlin.Delegates.instances

class SubscribePremiumActivity : AppCompatActivity(), AuthorizationActionsActivity {
    private val authorizationService: AuthorizationService by instances()
    private val billingService: BillingService by instances()
    override lateinit var authorizationActions: AuthorizationActions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!billingService.canSubscribe(SettingsActivity.premiumSku)) {
            finish()
        }

        window.decorView.fitsSystemWindows = false
        supportActionBar?.hide()

        setContentView(R.layout.activity_subscribe_premium)

        // Assigned before the fragment is added, because reading this lateinit property earlier
        // would throw.
        authorizationActions = authorizationService.getAuthorizationActions(this)

        // Adds the fragment only on first creation, and commitNow attaches it before onCreate
        // returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, UpgradePremiumFragment())
                .commitNow()
        }
    }
}
