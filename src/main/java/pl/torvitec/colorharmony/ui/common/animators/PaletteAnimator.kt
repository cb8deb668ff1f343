/*
 * Extends RecyclerView's default item animator so that when a palette row's favourite flag
 * changes, its favourite icon pulses in size and then settles. animateChange compares the old and
 * new PaletteViewHolder states. On a favourite toggle, it pins both holders and runs a three-stage
 * ValueAnimator chain that resizes the icon through setNewSize, then releases the holders when the
 * last stage ends. Rows that are unchanged and unmoved finish at once, and all other changes go to
 * the default behavior.
 */
package pl.torvitec.colorharmony.ui.common.animators

import android.animation.Animator
import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import pl.torvitec.colorharmony.ui.common.BasicPalettesAdapter

class PaletteAnimator : DefaultItemAnimator() {

    override fun animateChange(
            oldHolder: RecyclerView.ViewHolder?,
            newHolder: RecyclerView.ViewHolder?,
            fromX: Int,
            fromY: Int,
            toX: Int,
            toY: Int
    ): Boolean {

        // Both holders must be PaletteViewHolder instances; anything else, including null, makes
        // these casts throw.
        val newPalette = newHolder as BasicPalettesAdapter.PaletteViewHolder
        val oldPalette = oldHolder as BasicPalettesAdapter.PaletteViewHolder

        if (newPalette.isFavourite != oldPalette.isFavourite) {
            // The holders stay non-recyclable until the last stage ends, so their views are not
            // reused while the icon is still being resized.
            oldPalette.setIsRecyclable(false)
            newPalette.setIsRecyclable(false)
            // These start notifications pair with the dispatchChangeFinished calls in the final
            // stage's end listener.
            dispatchChangeStarting(
                    oldHolder,
                    true
            )
            dispatchChangeStarting(
                    newHolder,
                    false
            )
            val favouriteIcon = newPalette.favouriteIcon
            // Width minus vertical padding recovers the unscaled size even after an earlier pulse.
            // For example, if base was 100, the last frame left width 130 with padding 15, and 130
            // - 15 - 15 gives 100 again.
            val baseSize = favouriteIcon.getMeasuredWidth() - favouriteIcon.getPaddingBottom() - favouriteIcon.getPaddingTop()

            // Three stages run in sequence, each started from the previous one's onAnimationEnd: 1
            // to 1.3 over 150 ms, then 1.3 to 0.8 over 100 ms, then 0.8 to 1 over 100 ms, so 350
            // ms in total.
            ValueAnimator.ofFloat(1f, 1.3f).apply {
                addUpdateListener { valueAnimator ->
                    setNewSize(valueAnimator, favouriteIcon, baseSize)
                }
                duration = 150
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator?) {
                    }

                    override fun onAnimationEnd(p0: Animator?) {
                        // The second stage shrinks the icon below its normal size.
                        ValueAnimator.ofFloat(1.3f, 0.8f).apply {
                            addUpdateListener { valueAnimator ->
                                setNewSize(valueAnimator, favouriteIcon, baseSize)

                            }
                            duration = 100

                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(p0: Animator?) {
                                }

                                override fun onAnimationEnd(p0: Animator?) {
                                    // The third stage returns the icon to scale 1, which is the
                                    // size it rests at.
                                    ValueAnimator.ofFloat(0.8f, 1f).apply {
                                        addUpdateListener { valueAnimator ->
                                            setNewSize(valueAnimator, favouriteIcon, baseSize)
                                        }
                                        duration = 100

                                        addListener(object : Animator.AnimatorListener {
                                            override fun onAnimationRepeat(p0: Animator?) {
                                            }

                                            override fun onAnimationEnd(p0: Animator?) {
                                                // Only throwables of type Error are caught here, and
                                                // the holders are made recyclable again after this
                                                // block.
                                                try {
                                                    dispatchChangeFinished(
                                                            oldHolder,
                                                            true
                                                    )
                                                    dispatchChangeFinished(
                                                            newHolder,
                                                            false
                                                    )
                                                } catch (error: Error) {
                                                }
                                                (oldHolder as BasicPalettesAdapter.PaletteViewHolder).setIsRecyclable(
                                                        true
                                                )
                                                (newHolder as BasicPalettesAdapter.PaletteViewHolder).setIsRecyclable(
                                                        true
                                                )
                                            }

                                            override fun onAnimationCancel(p0: Animator?) {
                                            }

                                            override fun onAnimationStart(p0: Animator?) {
                                            }

                                        })
                                    }.start()
                                }

                                override fun onAnimationCancel(p0: Animator?) {
                                }

                                override fun onAnimationStart(p0: Animator?) {
                                }

                            })

                        }.start()
                    }

                    override fun onAnimationCancel(p0: Animator?) {

                    }

                    override fun onAnimationStart(p0: Animator?) {

                    }

                })
            }.start()

            // The default change handling still runs alongside the icon pulse, and its return
            // value is passed on to RecyclerView.
            return super.animateChange(
                    oldHolder,
                    newHolder,
                    fromX,
                    fromY,
                    toX,
                    toY
            )

        } else if (fromX == toX && fromY == toY) {
            // Same favourite state and same position: both holders are reported finished at once.
            // Returning false tells RecyclerView that no pending animation needs to be run.
            dispatchChangeFinished(
                    oldHolder,
                    true
            )
            dispatchChangeFinished(
                    newHolder,
                    false
            )
            return false
        }

        // Favourite unchanged but the position moved, so the default animator handles the move.
        return super.animateChange(
                oldHolder,
                newHolder,
                fromX,
                fromY,
                toX,
                toY
        )
    }

    /**
     * Resizes the icon to baseSize times the animator's current value and pads it so the outer box
     * stays near 1.3 times baseSize. With baseSize 100, a value of 1.0 gives size 100, padding 15
     * and box 130; a value of 0.8 gives 80, 25 and 130; a value of 1.3 gives 130, 0 and 130.
     */
    private fun setNewSize(valueAnimator: ValueAnimator, favouriteIcon: ImageView, baseSize: Int) {
        try {
            val layoutParams = favouriteIcon.layoutParams
            // The cast applies to animatedValue before the multiplication, because "as" binds
            // tighter than "*".
            val newSize = (baseSize * valueAnimator.animatedValue as Float).roundToInt()
            // Padding keeps the outer size at the maximum scale so the icon stays centered
            val padding = ((1.3f * baseSize - newSize) / 2f).roundToInt()
            // Rounding the padding can make this differ from 1.3 times baseSize by a pixel.
            val intSize = newSize + 2 * padding
            layoutParams.height = intSize
            layoutParams.width = intSize
            favouriteIcon.setPadding(
                    padding,
                    padding,
                    padding,
                    padding
            )
            // Assigning layoutParams back, instead of only mutating its fields, makes the view
            // request a new layout.
            favouriteIcon.layoutParams = layoutParams
        } catch (error: Error) {
        }
    }
}
