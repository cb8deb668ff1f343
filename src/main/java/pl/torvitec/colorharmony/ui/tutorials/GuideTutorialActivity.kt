/*
 * Shows a six-page feature guide, which has the same pages as the first-run tutorial minus the
 * analytics consent page. It extends AbstractTutorialActivity directly rather than
 * AbstractEnhancedTutorialActivity. In onCreate, the screen orientation is locked to portrait when
 * the portrait_only boolean resource is true; otherwise the user's orientation setting applies.
 */
package pl.torvitec.colorharmony.ui.tutorials

import android.content.pm.ActivityInfo
import android.os.Bundle
import pl.torvitec.colorharmony.R
import pl.torvitec.ui.commons.tutorial.AbstractTutorialActivity
import pl.torvitec.ui.commons.tutorial.TutorialPage

class GuideTutorialActivity: AbstractTutorialActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the flag is a resource, its value can differ by configuration qualifiers such as
        // screen size. That lets some devices rotate while others stay portrait without any code
        // change.
        requestedOrientation = if (resources.getBoolean(R.bool.portrait_only))
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else
            ActivityInfo.SCREEN_ORIENTATION_USER
    }

    /**
     * None of these pages calls withCustomImplementation; each is described only by a title, a
     * description and an image.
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
                .build()
    }
}
