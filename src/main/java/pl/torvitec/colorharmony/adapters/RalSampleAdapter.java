/*
 * Lists RAL color samples, each labelled with its code, and tracks one selected sample. Like the
 * group list it keeps both the selected RalColor and the view drawn as selected, so a click can
 * move the highlight without rebinding. Binding re-marks the row whose color is the selected one.
 * setColors swaps the list and drops the selection, setSelected picks a sample from code, and the
 * optional listener hears only user clicks.
 */
package pl.torvitec.colorharmony.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.views.PresetColorSampleView;
import pl.torvitec.colors.domain.RalColor;

/**
 * Adapter for RAL colors samples list
 */

public class RalSampleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RalColor> colors;
    /**
     * Starts null, so no sample is highlighted until a click or setSelected.
     */
    private RalColor selected;
    private RalSampleSelectionListener ralSampleSelectionListener;
    private PresetColorSampleView selectedView;

    /**
     * Constructor
     *
     * @param context caller context
     * @param colors  list of colors
     */
    public RalSampleAdapter(Context context, List<RalColor> colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * Constructor
     *
     * @param context  caller context
     * @param colors   list of colors
     * @param listener listener making callback when selection changes
     */
    public RalSampleAdapter(Context context, List<RalColor> colors, RalSampleSelectionListener listener) {
        this(context, colors);
        this.ralSampleSelectionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PresetColorSampleView inflate = (PresetColorSampleView) LayoutInflater.from(context).inflate(R.layout.ral_sample_item, parent, false);
        return new RecyclerView.ViewHolder(inflate) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RalColor ralColor = colors.get(position);
        final PresetColorSampleView view = (PresetColorSampleView) holder.itemView;
        view.setColor(ralColor.toColor());
        view.setLabel(ralColor.getCode());
        // Reference comparison: a RalColor equal in value but from another list instance is not
        // shown as selected.
        boolean selected = ralColor == RalSampleAdapter.this.selected;
        view.setSelected(selected);
        // Remembering the bound view lets a later click or setSelected clear its highlight without
        // a rebind.
        if (selected) {
            selectedView = view;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before marking keeps a single visible highlight, and the listener runs
                // after both fields change so it can read getSelected.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                view.setSelected(true);
                selectedView = view;
                RalSampleAdapter.this.selected = ralColor;
                if (ralSampleSelectionListener != null) {
                    ralSampleSelectionListener.onColorSelected(ralColor);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Sets new color list.
     *
     * @param colors new list of colors
     */
    public void setColors(List<RalColor> colors) {
        this.colors = colors;
        // Both selection fields are dropped because the old view and color don't belong to the new
        // list; notifyDataSetChanged then rebinds every row with none selected.
        selectedView = null;
        selected = null;
        notifyDataSetChanged();
    }

    /**
     * @return currently selected color
     */
    public RalColor getSelected() {
        return selected;
    }

    /**
     * Sets new selected color.
     *
     * @param selected new color selection
     * @param position item position in recycler view
     */
    public void setSelected(RalColor selected, int position) {
        this.selected = selected;
        if (selectedView != null) {
            // The old highlight goes off now; notifyItemChanged rebinds position, which is
            // highlighted only if its color is the new selection, so position must be that color's
            // index in colors.
            selectedView.setSelected(false);
        }
        notifyItemChanged(position);
    }

    /**
     * Called only from the click handler, never by setColors or setSelected.
     */
    public interface RalSampleSelectionListener {
        void onColorSelected(RalColor ralColor);
    }
}
