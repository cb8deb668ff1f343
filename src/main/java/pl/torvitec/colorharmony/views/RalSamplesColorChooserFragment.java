/*
 * Lets the user pick a RAL colour from two horizontal snapping lists, one of RAL groups and one of
 * the samples in the selected group, with a label for the colour's name. Choosing a group swaps
 * the sample list and re-marks the stored colour if it belongs to that group. Choosing a sample
 * builds a Color from its code and sends it to the listener. setColor redraws only when the RAL
 * code changes. currentGroup is shared state: selectGroup must set it before
 * selectSampleInCurrentGroup reads it.
 */
package pl.torvitec.colorharmony.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.adapters.RalGroupAdapter;
import pl.torvitec.colorharmony.adapters.RalSampleAdapter;
import pl.torvitec.colorharmony.utilities.UiUtils;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.RalColor;
import pl.torvitec.colors.domain.additional.RalGroup;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.colors.helpers.RalColorHelper;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.annotations.Layout;

@Layout(R.layout.view_fragment_color_chooser_ral_samples)
public class RalSamplesColorChooserFragment extends ColorChooserFragment {

    public static final Mode MODE = Mode.RAL;

    private RecyclerView groupsView;
    private RecyclerView samplesView;
    private RalGroupAdapter groupsAdapter;
    private RalSampleAdapter samplesAdapter;
    private TextView text;
    private SnappyLinearLayoutManager groupsLayoutManager;
    private SnappyLinearLayoutManager samplesLayoutManager;

    /**
     * Group whose samples are listed; it is null until selectGroup runs.
     */
    private RalGroup currentGroup;
    /**
     * Colour last set or chosen; it may arrive before the views are built and is then applied in
     * onCreateView.
     */
    private Color color;
    private ColorChooserListener listener;

    @Inject("ralColorHelper")
    private RalColorHelper ralColorHelper;

    @Inject("colorFactory")
    private ColorFactory colorFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        if (layout != null) {
            groupsView = (RecyclerView) layout.getChildAt(0);
            groupsLayoutManager = new SnappyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            groupsLayoutManager.setSnapType(SnapType.CENTER);
            groupsLayoutManager.setSnapInterpolator(new AccelerateDecelerateInterpolator());
            groupsView.setLayoutManager(groupsLayoutManager);
            groupsAdapter = new RalGroupAdapter(getContext(), ralColorHelper,
                    new RalGroupAdapter.RalGroupSelectionListener() {
                        @Override
                        public void onGroupSelected(RalGroup group) {
                            // A tap scrolls with animation (centered false), and the stored colour
                            // is re-marked only if it is among the new group's samples.
                            selectGroup(group, false);
                            if (color != null) {
                                selectSampleInCurrentGroup(color.getRal(), false);
                            }
                        }
                    });
            groupsView.setAdapter(groupsAdapter);

            samplesView = (RecyclerView) layout.getChildAt(1);
            samplesLayoutManager = new SnappyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            samplesLayoutManager.setSnapType(SnapType.CENTER);
            samplesLayoutManager.setSnapInterpolator(new AccelerateDecelerateInterpolator());
            samplesView.setLayoutManager(samplesLayoutManager);
            // The group adapter must already have a selection when it is built, because its
            // colours seed the sample list.
            samplesAdapter = new RalSampleAdapter(getContext(),
                    groupsAdapter.getSelected().getColors(),
                    new RalSampleAdapter.RalSampleSelectionListener() {
                        @Override
                        public void onColorSelected(RalColor color) {
                            selectColor(color);
                        }
                    });
            samplesView.setAdapter(samplesAdapter);

            // Child order is fixed: groups at 0, samples at 1, the name label at 2.
            text = (TextView) layout.getChildAt(2);

            if (color != null) {
                // A colour that arrived before the views existed is applied with centered true, so
                // both lists jump to it after layout instead of animating.
                updateView(color, true);
            }
        }
        return layout;
    }

    /**
     * Finds the group's index by reference identity, so only the instance from getRalGroups
     * matches. If none matches, index stays 0. For example, the third group in the array gives
     * index 2.
     */
    protected void selectGroup(RalGroup group, boolean centered) {
        currentGroup = group;
        RalGroup[] groups = ralColorHelper.getRalGroups();
        int index = 0;
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == group) {
                index = i;
                break;
            }
        }
        groupsAdapter.setSelected(group, index);
        if (centered) {
            final int finalIndex = index;
            // Scroll after layout so the offset can be computed from the measured view
            groupsView.post(new Runnable() {
                @Override
                public void run() {
                    int offset = UiUtils.calculateCenterOffset(samplesView, R.dimen.ral_header_width);
                    groupsLayoutManager.scrollToPositionWithOffset(finalIndex, offset);
                }
            });
        } else {
            groupsView.smoothScrollToPosition(index);
        }
        // The sample list is replaced last, after the group is marked and scrolled.
        samplesAdapter.setColors(group.getColors());
    }

    protected void selectColor(RalColor ralColor) {
        // The sample is marked in the current group before a new Color is built from its code, and
        // that fresh Color is what the listener receives.
        selectSampleInCurrentGroup(ralColor, false);
        color = colorFactory.buildFromRal(ralColor.getCode());
        if (listener != null) {
            listener.onColorChanged(color, MODE);
        }
    }

    @Override
    public void setColor(Color color) {
        // With no stored colour oldCode is null, and equals(null) is false, so the first colour
        // always triggers a redraw. The argument must be non-null since getRal is called on it.
        String oldCode = this.color != null ? this.color.getRal().getCode() : null;
        String newCode = color.getRal().getCode();
        // The colour is stored even when the redraw is skipped, so onCreateView can still apply it
        // later.
        this.color = color;
        if (!newCode.equals(oldCode) && ralColorHelper != null) {
            updateView(color, false);
        }
    }

    protected void updateView(Color color, boolean centered) {
        RalColor ral = color.getRal();
        // The group is looked up from the colour itself, then selectGroup sets currentGroup before
        // the sample is looked up in it.
        RalGroup group = ralColorHelper.getGroup(ral);
        selectGroup(group, centered);
        selectSampleInCurrentGroup(ral, centered);
    }

    private void selectSampleInCurrentGroup(RalColor ral, boolean centered) {
        // The label shows the name even when the colour is not in the current group.
        text.setText(ral.getName());
        // Uses the list's indexOf, so matching follows RalColor equality; -1 means the colour
        // belongs to another group.
        final int index = currentGroup.getColors().indexOf(ral);
        if (index > -1) {
            samplesAdapter.setSelected(ral, index);
            if (centered) {
                samplesView.post(new Runnable() {
                    @Override
                    public void run() {
                        int offset = UiUtils.calculateCenterOffset(samplesView, R.dimen.ral_sample_width);
                        samplesLayoutManager.scrollToPositionWithOffset(index, offset);
                    }
                });
            } else {
                samplesView.smoothScrollToPosition(index);
            }
        } else {
            // When the colour is not in the group, nothing is marked and the list returns to its
            // first sample.
            if (centered) {
                samplesView.post(new Runnable() {
                    @Override
                    public void run() {
                        samplesLayoutManager.scrollToPositionWithOffset(0, 0);
                    }
                });
            } else {
                samplesView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void setListener(ColorChooserListener listener) {
        this.listener = listener;
    }

}
