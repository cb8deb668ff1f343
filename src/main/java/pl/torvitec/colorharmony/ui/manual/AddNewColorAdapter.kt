/*
 * Supplies a single "add color" tile to a RecyclerView that calls onClick when tapped, sized to
 * match the color samples. It reports zero items while reordering is active and one item
 * otherwise. Each tile is created invisible and made visible 340 ms later, and every bind
 * schedules the same reveal again.
 */
package pl.torvitec.colorharmony.ui.manual

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.utils.ColorSampleUtil

class AddNewColorAdapter(private var reorderActive: Boolean, private val onClick: () -> Unit) :
    RecyclerView.Adapter<AddNewColorAdapter.AddNewColorViewHolder>() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AddNewColorViewHolder {
        // The cast to Activity below requires the parent's context to be the Activity itself, not
        // a wrapper around one.
        val contextThemeWrapper = parent.context

        val layoutInflater = LayoutInflater.from(contextThemeWrapper)
        val view = layoutInflater.inflate(R.layout.recycler_item_color_sample_add, parent, false)

        // The tile stays hidden at first, and a delayed task posted on the view shows it after 340
        // ms.
        view.visibility = View.INVISIBLE

        view.postDelayed({
            view.visibility = View.VISIBLE
        }, 340)

        val root: ConstraintLayout = view.findViewById(R.id.constraint)
        val cardview: MaterialCardView = view.findViewById(R.id.cardview)

        val size = Math.round((contextThemeWrapper as Activity).let {
            ColorSampleUtil.getColorSampleSize(it)
        })
        // Width and height come from the sample size. Each margin is half the rounded padding,
        // using integer division: a padding of 13.6 rounds to 14 and gives 7 on every side.
        root.layoutParams = (root.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.width = size
            it.height = size
            val margin =
                Math.round((contextThemeWrapper as Activity).let {
                    ColorSampleUtil.getColorSamplePadding(it)
                }) / 2
            it.setMargins(margin, margin, margin, margin)
        }

        cardview.setOnClickListener { onClick() }


        return AddNewColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddNewColorViewHolder, position: Int) {
        holder.itemView.postDelayed({
            holder.itemView.visibility = View.VISIBLE
        }, 340)

    }

    /**
     * Changing the flag through setReorderActive changes this count only after the caller notifies
     * the adapter.
     */
    override fun getItemCount(): Int = if (!reorderActive) 1 else 0

    fun setReorderActive(reorderActive: Boolean) {
        this.reorderActive = reorderActive
    }

    class AddNewColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    }
}
