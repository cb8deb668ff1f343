/*
 * Sets up shared behaviour for the tutorial activities. On create it picks a screen orientation
 * from a resource. On each page change it slides the bottom button out on full-height pages and
 * slides it back in on the neighbouring page. Subclasses mark which pages are full height by
 * overriding isFullHeightPage.
 */
package pl.torvitec.colorharmony.ui.tutorials

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import pl.torvitec.colorharmony.R
import pl.torvitec.ui.commons.tutorial.AbstractTutorialActivity

abstract class AbstractEnhancedTutorialActivity : AbstractTutorialActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Locks to portrait when the portrait_only boolean resource is true; otherwise follows the
        // user's rotation setting.
        requestedOrientation =
            if (resources.getBoolean(R.bool.portrait_only)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_USER
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        val button = findViewById<Button>(R.id.button)

        // On a full-height page the button is hidden and made unclickable, then moved down by
        // twice its measured height and held there. For example, a height of 48 gives an offset of
        // 96.
        if (isFullHeightPage(position)) {
            button.visibility = View.GONE
            button.isClickable = false
            val animation = TranslateAnimation(0f, 0f, 0f, button.measuredHeight.toFloat() * 2)
            animation.duration = 300
            animation.fillAfter = true
            animation.isFillEnabled = true
            button.startAnimation(animation)
        } else if ((isFullHeightPage(position + 1) || position > 0 && isFullHeightPage(position - 1)) && button.animation != null) {
            button.visibility = View.VISIBLE
            button.isClickable = true
            val animation = TranslateAnimation(0f, 0f, button.measuredHeight.toFloat() * 2, 0f)
            animation.duration = 300
            animation.fillAfter = true
            animation.isFillEnabled = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // Clearing the animation here stops the next page change from replaying the
                    // slide-in.
                    button.animation = null
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            button.startAnimation(animation)
        }
    }

    protected open fun isFullHeightPage(position: Int): Boolean {
        return false
    }
}
