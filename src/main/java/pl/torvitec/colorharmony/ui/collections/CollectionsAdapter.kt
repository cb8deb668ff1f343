/*
 * Lists collections as cards, each holding a vertical nested list of its palettes built with
 * CollectionPalettesAdapter. Each card routes its touches, including those landing on the nested
 * list, into one GestureDetector. A single tap anywhere on the card calls onClick, and a long
 * press calls onLongClick, each with the collection last bound. Both callbacks read
 * currentCollection, so gestures report nothing until bind has run.
 */
package pl.torvitec.colorharmony.ui.collections

import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.data.CollectionDto

class CollectionsAdapter(
        private val context: Context,
        private val onClick: (CollectionDto) -> Unit,
        private val onLongClick: (CollectionDto) -> Unit
) : ListAdapter<CollectionDto, CollectionsAdapter.CollectionViewHolder>(CollectionDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_collection, parent, false)
        return CollectionViewHolder(context, layout, onClick, onLongClick)
    }

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        val collection = getItem(position)
        holder.bind(collection, context)
    }

    class CollectionViewHolder(
            context: Context,
            itemView: View,
            val onClick: (CollectionDto) -> Unit,
            val onLongClick: (CollectionDto) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val cardView: MaterialCardView = itemView.findViewById(R.id.cardview)
        private val collectionName: TextView = itemView.findViewById(R.id.collection_name)
        private val palettes: RecyclerView = itemView.findViewById(R.id.palettes)
        private val palettesCount: TextView = itemView.findViewById(R.id.palettes_count)
        /**
         * Set by bind; while it is still null, taps and long presses are ignored.
         */
        private var currentCollection: CollectionDto? = null
        private var gestureDetector: GestureDetector? = null

        init {
            // onDown returns false, yet the detector still sees the whole gesture, because the
            // touch listener below consumes every event.
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onLongPress(e: MotionEvent) {
                    currentCollection?.let {
                        onLongClick.invoke(it)
                    }
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    currentCollection?.let {
                        onClick.invoke(it)
                    }
                    return true
                }
            })
            // Returning true claims every touch on the card, so its later move and up events keep
            // arriving and the detector can recognize taps and long presses.
            itemView.setOnTouchListener { v, event ->
                gestureDetector?.onTouchEvent(event)
                true
            }
            // Intercepting every event sends all touches on the nested list to onTouchEvent, which
            // feeds the card's detector. The nested list therefore neither scrolls nor passes
            // touches to its rows, and a tap on a palette counts as a tap on the card.
            palettes.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    gestureDetector?.onTouchEvent(e)
                }

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    return true
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

                }
            })
        }

        fun bind(collection: CollectionDto, context: Context) {
            currentCollection = collection
            collectionName.text = collection.name
            palettesCount.text = "${collection.palettes.size}"
            // The inner adapter gets an empty click callback, so palette rows add no action beyond
            // the card's own gestures.
            val collectionPalettesAdapter = CollectionPalettesAdapter(context, { }, collection)
            palettes.also {
                it.adapter = collectionPalettesAdapter
                it.layoutManager = LinearLayoutManager(context)
            }
            // Sorts the collection's own palette list in place by name, so the bound CollectionDto
            // keeps the new order too. Lists with zero or one palette are left as they are.
            if (currentCollection!!.palettes.size > 1)
                currentCollection!!.palettes.sortBy { it.name }
            collectionPalettesAdapter.submitList(currentCollection!!.palettes)
        }
    }
}
