package pl.torvitec.colorharmony.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.views.ColorSampleView;
import pl.torvitec.colorharmony.views.SampleActionsListener;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.enumerations.Mode;

/**
 * Adapter for displaying samples.
 */
public class ColorSamplesAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {
    private int selectedColor;
    private Context context;
    private List<Color> colors;
    /**
     * Holds every holder ever created so recalculateViews can resize them. Entries are only added,
     * never removed.
     */
    private List<RecyclerView.ViewHolder> cache;
    private Mode currentMode;
    private boolean selectable;
    private boolean fixedSize; // fixed size - view root must have a fixed size
    /**
     * Width or height in px given to each item when fixedSize is set. 0 means it is not yet
     * computed, and the next recalculateView measures it.
     */
    private int childSize;
    private SampleActionsListener sampleActionsListener;
    private boolean canAdd; // can add a new sample - display 'plus' icon

    /**
     * Constructor.
     *
     * @param context      calling context
     * @param colors       list of colors
     * @param selectedItem position of selected color
     * @param currentMode  current mode
     */
    public ColorSamplesAdapter(Context context, List<Color> colors, int selectedItem, Mode currentMode) {
        this.context = context;
        this.colors = colors;
        this.selectedColor = selectedItem;
        this.currentMode = currentMode;
        this.selectable = true;
        cache = new ArrayList<>();
    }

    /**
     * Constructor.
     *
     * @param context      calling context
     * @param colors       list of colors
     * @param selectedItem position of selected color
     * @param currentMode  current mode
     * @param fixedSize    does subviews fixed size
     */
    public ColorSamplesAdapter(Context context, List<Color> colors, int selectedItem, Mode currentMode, boolean fixedSize) {
        this(context, colors, selectedItem, currentMode);
        this.fixedSize = fixedSize;
    }

    @Override
    public int getItemViewType(int position) {
        // The add item takes the extra last position, which equals colors.size().
        return canAdd && position >= colors.size() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate;
        if (viewType == 1) { // add new color sample
            inflate = LayoutInflater.from(context).inflate(R.layout.color_sample_add, parent, false);
        } else {
            inflate = LayoutInflater.from(context).inflate(R.layout.color_sample_item, parent, false);
        }
        if (fixedSize) { // sets layout size
            recalculateView(parent, inflate);
        }
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(inflate) {
        };
        cache.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (canAdd && position >= colors.size()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() { // add button
                @Override
                public void onClick(View v) {
                    if (sampleActionsListener != null) {
                        sampleActionsListener.onAddButtonClick();
                    }
                }
            });
        } else {
            ColorSampleView view = (ColorSampleView) holder.itemView;
            final Color color = colors.get(position);
            view.setColor(color, currentMode);
            // selectedColor is an index into colors, so it must be kept in step with moves.
            view.setSelected(position == selectedColor);
            view.setSelectable(selectable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // shared element transition
                // Uses the same 1-based names as PreviewAdapter, for example position 0 gets
                // "color1", so both screens can pair views for the shared element transition.
                String name = "color" + (position + 1); // start from name color1
                view.setSampleTransitionName(name);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sampleActionsListener != null) {
                        // The current adapter position is read here rather than the bound one,
                        // because drags can move the item after binding. It is
                        // RecyclerView.NO_POSITION while the holder is being removed.
                        sampleActionsListener.onItemClick(holder.getAdapterPosition(), color);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (sampleActionsListener != null) {
                        sampleActionsListener.onItemLongClick(holder.getAdapterPosition(), color);
                    }
                    // Returning false leaves the long press unconsumed, so the click listener also
                    // fires on release.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add item.
        return canAdd ? colors.size() + 1 : colors.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Clamps the target so a colour can never land in the add item's slot. For example, with 4
        // colours a drop at 4 becomes 3.
        if (toPosition >= colors.size()) {
            toPosition = colors.size() - 1;
        }
        // Adjacent swaps shift the items in between, not just the two ends. For example, moving 0
        // to 2 turns [A,B,C] into [B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(colors, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(colors, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Keeps the selection on the same colour. For example, with selection 1, moving 3 to 0
        // shifts it to 2, and moving 0 to 3 shifts it to 0.
        if (fromPosition == selectedColor) {
            selectedColor = toPosition;
        } else if (fromPosition > selectedColor && toPosition <= selectedColor) {
            selectedColor++;
        } else if (fromPosition < selectedColor && toPosition >= selectedColor) {
            selectedColor--;
        }
    }

    /**
     * Recalculate view children sizes
     *
     * @param recyclerView parent recycler view
     */
    public void recalculateViews(RecyclerView recyclerView) {
        if (fixedSize) {
            // Resetting to 0 makes the first view measure the parent again, and the rest reuse
            // that size.
            childSize = 0;
            for (RecyclerView.ViewHolder viewHolder : cache) {
                recalculateView(recyclerView, viewHolder.itemView);
            }
        }
    }

    /**
     * Returns currently selected color index.
     */
    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Recalculate view size depending of orientation.
     *
     * @param recyclerView parent's recycler view
     * @param view         view which is recalculated
     */
    private void recalculateView(ViewGroup recyclerView, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (childSize == 0) {
                // The space left after both margins is split evenly over getItemCount(), which
                // counts the add item too. For example, 1080 px wide with 16 px margins and 5
                // items gives (1080 - 32) / 5 = 209. getItemCount() must not be 0 here.
                childSize = (recyclerView.getMeasuredWidth() - context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2) / getItemCount();
            }
            layoutParams.width = childSize;
        } else {
            if (childSize == 0) {
                // In landscape the height is split instead of the width, using the vertical
                // margin.
                childSize = (recyclerView.getMeasuredHeight() - context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin) * 2) / getItemCount();
            }
            layoutParams.height = childSize;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets new colors array for samples.
     *
     * @param colors new colors array
     */
    public void setColors(List<Color> colors) {
        // Only swaps the reference. The caller must notify the adapter, and selectedColor and
        // childSize are left as they are.
        this.colors = colors;
    }

    /**
     * Sets selected color
     *
     * @param selectedColor selected color index
     */
    public void setSelectedColor(int selectedColor) {
        // Bound views keep their old highlight until they are rebound.
        this.selectedColor = selectedColor;
    }

    /**
     * Sets current mode (RGB, CMYK, etc.)
     *
     * @param currentMode current mode
     */
    public void setCurrentMode(Mode currentMode) {
        this.currentMode = currentMode;
    }

    /**
     * Is selectable
     *
     * @param selectable new value of 'is selectable' flag
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Can add a new sample
     *
     * @param canAdd new value of can add flag
     */
    public void setCanAdd(boolean canAdd) {
        // This changes getItemCount() and the view type of the last position, so the adapter must
        // be notified afterwards.
        this.canAdd = canAdd;
    }

    /**
     * Sets sample actions listener
     *
     * @param sampleActionsListener sample actions listener
     */
    public void setSampleActionsListener(SampleActionsListener sampleActionsListener) {
        this.sampleActionsListener = sampleActionsListener;
    }
}
