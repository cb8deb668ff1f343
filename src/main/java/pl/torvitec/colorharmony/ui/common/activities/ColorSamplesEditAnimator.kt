/*
 * Item animator for the colour-sample list that shows new rows without animation, hides removed
 * rows during the default removal, and never animates moves of the add-new-colour row.
 */
package pl.torvitec.colorharmony.ui.common.activities

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.ui.manual.AddNewColorAdapter

class ColorSamplesEditAnimator(private val activity: Activity) : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // Reporting the add as finished at once makes new rows appear in place.
        dispatchAddFinished(holder)
        return true
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        holder?.itemView?.let {
            // Hidden first, so the default remove animation runs with the row invisible.
            it.visibility = View.GONE
        }
        return super.animateRemove(holder)
    }


    override fun animateMove(
        holder: RecyclerView.ViewHolder?,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean {
        // The "add new color" item is never animated when moving
        return if (holder is AddNewColorAdapter.AddNewColorViewHolder) {
            // Finishing the move at once and returning false tells RecyclerView nothing is pending
            // for this holder.
            dispatchMoveFinished(holder)
            false
        } else {
            super.animateMove(holder, fromX, fromY, toX, toY)
        }
    }
}
