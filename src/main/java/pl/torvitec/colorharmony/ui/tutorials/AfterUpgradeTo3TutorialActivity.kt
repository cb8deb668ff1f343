/*
 * Runs the post-upgrade tutorial, which also serves as the database migration screen. When a
 * migration is pending, onCreate hides the button and tabs and locks swiping before starting it;
 * notify brings them back on SUCCESS. The first page is a MigrationFragment that listens to the
 * same service. It loops its animated image while the migration runs, then switches to completed
 * artwork, or shows a failure image on FAILED. The last of the seven pages is the premium upgrade
 * page, reported as full height so the base class slides the button away there.
 */
package pl.torvitec.colorharmony.ui.tutorials

import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import pl.torvitec.auth.actions.AuthorizationActions
import pl.torvitec.auth.services.AuthorizationService
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.migration.DatabaseMigrationService
import pl.torvitec.colorharmony.migration.DatabaseMigrationService.DatabaseMigrationListener
import pl.torvitec.colorharmony.migration.DatabaseMigrationService.MigrationStatus
import pl.torvitec.colorharmony.ui.common.fragments.UpgradePremiumFragment
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.ui.commons.tutorial.AbstractTutorialActivity.TutorialPagesBuilder
import pl.torvitec.ui.commons.tutorial.DefaultTutorialPageFragment
import pl.torvitec.ui.commons.tutorial.TutorialPage

class AfterUpgradeTo3TutorialActivity : AbstractEnhancedTutorialActivity(),
    DatabaseMigrationListener,
    AuthorizationActionsActivity {
    private val databaseMigrationService: DatabaseMigrationService by Delegates.instances()

    private val authorizationService: AuthorizationService by Delegates.instances()

    /**
     * Set in onCreate from the authorization service for this activity. Because it is lateinit,
     * reading it before then throws.
     */
    override lateinit var authorizationActions: AuthorizationActions

    private lateinit var button: Button
    private lateinit var tutorialSlider: ViewPager2
    private lateinit var tutorialTabs: TabLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        authorizationActions = authorizationService.getAuthorizationActions(this)

        button = findViewById(R.id.button)
        tutorialSlider = findViewById(R.id.tutorialSlider)
        tutorialTabs = findViewById(R.id.tabs)

        // The listener is registered before startMigration so this activity hears the outcome.
        // Hiding the button and tabs and stopping swipes keeps the user on the migration page
        // until SUCCESS arrives.
        if (databaseMigrationService.shouldMigrate()) {
            databaseMigrationService.registerListener(this)
            button.visibility = View.INVISIBLE
            tutorialSlider.isUserInputEnabled = false
            tutorialTabs.visibility = View.INVISIBLE
            databaseMigrationService.startMigration()
        }
    }

    override fun notify(status: MigrationStatus) {
        // Only SUCCESS restores the controls hidden in onCreate; other statuses change nothing
        // here.
        if (status == MigrationStatus.SUCCESS) {
            button.visibility = View.VISIBLE
            tutorialSlider.isUserInputEnabled = true
            tutorialTabs.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the pages in order: index 0 is the migration fragment, indices 1 to 5 are feature
     * pages with images, and index 6 is the premium upgrade fragment.
     */
    override fun configureTutorialPages(builder: TutorialPagesBuilder): List<TutorialPage> {
        return builder.addPage()
            .withCustomImplementation { _, tutorialPage: TutorialPage ->
                val migrationFragment = MigrationFragment()
                val arguments = Bundle()
                // Stores the page model in the fragment's arguments under "page", since arguments
                // survive fragment recreation and constructor parameters do not.
                arguments.putSerializable("page", tutorialPage)
                migrationFragment.arguments = arguments
                migrationFragment
            }
            .withTitle(R.string.tutorial_migration_title)
            .withDescription(R.string.tutorial_migration_progress_description)
            .withImage(R.drawable.tutorial_migration, true)
            .addPage()
            .withTitle(R.string.tutorial_new_look_title)
            .withDescription(R.string.tutorial_new_look_description)
            .withImage(R.drawable.tutorial_new_look, true)
            .addPage()
            .withTitle(R.string.tutorial_algorithms_update_title)
            .withDescription(R.string.tutorial_algorithms_update_description)
            .withImage(R.drawable.tutorial_algorithms, true)
            .addPage()
            .withTitle(R.string.tutorial_image_update_title)
            .withDescription(R.string.tutorial_image_update_description)
            .withImage(R.drawable.tutorial_image, true)
            .addPage()
            .withTitle(R.string.tutorial_advanced_palette_title)
            .withDescription(R.string.tutorial_advanced_palette_desciption)
            .withImage(R.drawable.tutorial_advanced, true)
            .addPage()
            .withTitle(R.string.tutorial_cloud_title)
            .withDescription(R.string.tutorial_cloud_desciption)
            .withImage(R.drawable.tutorial_cloud, true)
            .addPage()
            .withCustomImplementation { _, _ ->
                UpgradePremiumFragment()
            }
            .build()
    }

    /**
     * Index 6 is the seventh and last page built above, the premium fragment. This number must
     * change if pages are added or reordered.
     */
    override fun isFullHeightPage(position: Int): Boolean {
        return position == 6
    }

    /**
     * Left empty and without a call to super, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {}

    /**
     * Tutorial page whose image and description follow the migration. It listens to the migration
     * service itself rather than relying on the activity.
     */
    class MigrationFragment : DefaultTutorialPageFragment(), DatabaseMigrationListener {
        /**
         * Set only on SUCCESS and kept for the life of this fragment instance. The animation
         * callbacks read it to decide when to stop looping.
         */
        private var completed = false
        private val migrationService: DatabaseMigrationService by Delegates.instances()
        /**
         * Nullable because notify can arrive before onViewCreated has found these views, hence the
         * safe calls.
         */
        private var imageView: ImageView? = null
        private var description: TextView? = null
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            imageView = view.findViewById(R.id.image)
            description = view.findViewById(R.id.description)
            // If the migration already finished, or none is needed, the completed static image and
            // done text are shown right away instead of the looping animation.
            if (completed || !migrationService.shouldMigrate()) {
                imageView?.setImageDrawable(
                    AppCompatResources.getDrawable(
                        requireContext(),
                        R.drawable.tutorial_migration_completed_static
                    )
                )
                description?.text = resources.getText(R.string.tutorial_migration_done_description)
            }
            // Registered on every view creation, so a recreated view keeps receiving migration
            // statuses.
            migrationService.registerListener(this)
        }

        override fun notify(status: MigrationStatus) {
            // SUCCESS only sets the flag. The switch to completed artwork happens in the animation
            // callback when the current loop ends. FAILED replaces the image and text at once.
            if (status == MigrationStatus.SUCCESS) {
                completed = true
            } else if (status == MigrationStatus.FAILED) {
                imageView?.setImageDrawable(
                    AppCompatResources.getDrawable(
                        requireContext(),
                        R.drawable.tutorial_migration_failed
                    )
                )
                description?.text = resources.getText(R.string.tutorial_migration_failed_description)
            }
        }

        /**
         * Used for platform Animatable2 drawables. Each time the migration animation ends, it
         * restarts it while the migration is pending. Once the migration is finished, it plays the
         * completed animation and then settles on the static completed image.
         */
        override fun getImageAnimationCallback(
            imageView: ImageView,
            animatedDrawable: Animatable
        ): Animatable2.AnimationCallback? {
            return object : Animatable2.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    if (!completed && migrationService.shouldMigrate()) {
                        // Posting defers start() until this end callback has returned, which
                        // repeats the animation.
                        imageView.post { animatedDrawable.start() }
                    } else if (isAdded) {
                        // Skipped once the fragment is no longer added, since the context and resources
                        // are needed below.
                        val defaultDrawable = AnimatedVectorDrawableCompat.create(
                            requireContext(),
                            R.drawable.tutorial_migration_completed
                        )
                        // Swaps in the one-shot completed animation before starting it, so the
                        // looping drawable is no longer shown.
                        imageView.setImageDrawable(defaultDrawable)
                        defaultDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                // Guarded again because this runs after the completed animation,
                                // when the fragment may have been removed.
                                if (isAdded) {
                                    imageView.setImageDrawable(
                                        AppCompatResources.getDrawable(
                                            requireContext(),
                                            R.drawable.tutorial_migration_completed_static
                                        )
                                    )
                                }
                            }
                        })
                        defaultDrawable?.start()
                        view?.findViewById<TextView>(R.id.description)?.text = resources.getText(R.string.tutorial_migration_done_description)
                        (animatedDrawable as? Animatable2)?.unregisterAnimationCallback(this)
                    }
                }
            }
        }

        /**
         * Same flow as the platform callback above, for drawables driven through
         * Animatable2Compat.
         */
        override fun getImageAnimationCompatCallback(
            imageView: ImageView,
            animatedDrawable: Animatable
        ): Animatable2Compat.AnimationCallback? {
            return object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    if (!completed && migrationService.shouldMigrate()) {
                        imageView.post { animatedDrawable.start() }
                    } else if (isAdded) {
                        val defaultDrawable = AnimatedVectorDrawableCompat.create(
                            requireContext(),
                            R.drawable.tutorial_migration_completed
                        )
                        imageView.setImageDrawable(defaultDrawable)
                        defaultDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                if (isAdded) {
                                    imageView.setImageDrawable(
                                        AppCompatResources.getDrawable(
                                            requireContext(),
                                            R.drawable.tutorial_migration_completed_static
                                        )
                                    )
                                }
                            }
                        })
                        defaultDrawable?.start()
                        view?.findViewById<TextView>(R.id.description)?.text = resources.getText(R.string.tutorial_migration_done_description)
                        (animatedDrawable as? Animatable2Compat)?.unregisterAnimationCallback(this)
                    }
                }
            }
        }
    }
}
