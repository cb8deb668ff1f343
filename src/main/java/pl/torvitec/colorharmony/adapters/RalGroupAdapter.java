/*
 * Lists the RAL groups from RalColorHelper as header views and keeps one group selected. The
 * selection lives in two fields: selected holds the group, and selectedView holds the view
 * currently drawn as selected so a click can clear it without a rebind. onBindViewHolder re-marks
 * whichever view shows the selected group, clicks move the highlight and report the group to the
 * optional listener, and setSelected changes the selection from code.
 */
package pl.torvitec.colorharmony.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.views.PresetColorHeaderView;
import pl.torvitec.colors.domain.additional.RalGroup;
import pl.torvitec.colors.helpers.RalColorHelper;

/**
 * Adapter for RAL group list
 */

public class RalGroupAdapter extends RecyclerView.Adapter {
    private Context context;
    private RalColorHelper ralColorHelper;
    /**
     * Read once in the constructor; RecyclerView positions index straight into this array.
     */
    private RalGroup[] ralGroups;
    private RalGroup selected;
    private RalGroupSelectionListener ralGroupSelectionListener;
    /**
     * The view last bound or clicked as selected; null until that happens.
     */
    private PresetColorHeaderView selectedView;

    /**
     * Constructor
     *
     * @param context         caller context
     * @param ralColorHelper  RalColorHelper
     */
    public RalGroupAdapter(Context context, RalColorHelper ralColorHelper) {
        this.context = context;
        this.ralColorHelper = ralColorHelper;
        ralGroups = ralColorHelper.getRalGroups();
        // With no groups, selected stays null and no row is highlighted.
        if (ralGroups.length > 0) {
            selected = ralGroups[0];
        }
    }

    /**
     * Constructor
     *
     * @param context         caller context
     * @param ralColorHelper  RalColorHelper
     * @param listener        listener making callback when selection changes
     */
    public RalGroupAdapter(Context context, RalColorHelper ralColorHelper, RalGroupSelectionListener listener) {
        this(context, ralColorHelper);
        // A null listener is allowed; the click handler checks for it before calling.
        this.ralGroupSelectionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PresetColorHeaderView inflate = (PresetColorHeaderView) LayoutInflater.from(context).inflate(R.layout.ral_group_item, parent, false);
        return new RecyclerView.ViewHolder(inflate) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RalGroup ralGroup = ralGroups[position];
        final PresetColorHeaderView view = (PresetColorHeaderView) holder.itemView;
        view.setColor(ralGroup.getColor());
        view.setLabel(ralGroup.getName());
        // Compared by reference, so a row counts as selected only for the exact instance returned
        // by getRalGroups.
        boolean selected = ralGroup == RalGroupAdapter.this.selected;
        view.setSelected(selected);
        if (selected) {
            // Remembering the view lets the next click or setSelected clear its highlight
            // directly.
            selectedView = view;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old highlight is cleared first so only one view shows as selected; the
                // listener is told last, after both fields are updated.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                view.setSelected(true);
                selectedView = view;
                RalGroupAdapter.this.selected = ralGroup;
                if (ralGroupSelectionListener != null) {
                    ralGroupSelectionListener.onGroupSelected(ralGroup);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ralGroups.length;
    }

    /**
     * @return currently selected group
     */
    public RalGroup getSelected() {
        return selected;
    }

    /**
     * Sets new selected color.
     *
     * @param selected new group selection
     * @param position item position in recycler view
     */
    public void setSelected(RalGroup selected, int position) {
        this.selected = selected;
        if (selectedView != null) {
            // Clears the old highlight at once; notifyItemChanged then rebinds the given row,
            // where onBindViewHolder marks it and stores it as selectedView. position must be the
            // index of selected in ralGroups, or that row rebinds unselected and no row shows the
            // highlight until the group's row is bound again.
            selectedView.setSelected(false);
        }
        notifyItemChanged(position);
    }

    /**
     * Fired only from the click handler, never by setSelected.
     */
    public interface RalGroupSelectionListener {
        void onGroupSelected(RalGroup ralGroup);
    }
}
