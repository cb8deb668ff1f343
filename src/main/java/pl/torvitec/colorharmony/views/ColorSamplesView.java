/*
 * Shows a list of color samples that the user can select, reorder by dragging, remove from a
 * details dialog opened by a long press, and extend with an add button. The adapter draws the
 * samples, and this view answers its click callbacks through SampleActionsListener. The view and
 * the adapter share one color list: this view adds, removes and replaces entries and then notifies
 * the adapter, and the adapter holds the selected index. What the user may do is set from XML
 * attributes and can be changed later by the setters. Each change is reported to an optional
 * ColorSamplesListener.
 */
package pl.torvitec.colorharmony.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager;

import java.util.Collections;
import java.util.List;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.adapters.ColorSamplesAdapter;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.core.Torvitec;

public class ColorSamplesView extends RelativeLayout implements SampleActionsListener, ColorDetailsRenderer.DetailsCardListener {
    /**
     * Bit flags checked against the "allow" attribute by containsFlag. They are powers of two so
     * they can be combined, e.g. 5 means add and reorder.
     */
    private static final int ADD = 1;
    private static final int REMOVE = 2;
    private static final int REORDER = 4;

    private RecyclerView colorSamples;
    private ColorSamplesAdapter colorSamplesAdapter;

    private ColorSamplesListener colorSamplesListener;

    private boolean selectable;
    private boolean canRemove;
    private boolean canMove;
    private boolean canAdd;
    private boolean showDetails;
    private boolean preventRemovingLast;

    /**
     * Empty until setColors is called. setColors stores the caller's list itself, not a copy, so
     * the adds, removes and replacements done here change that list.
     */
    private List<Color> currentColors = Collections.emptyList();
    private Mode currentMode;

    private ColorDetailsRenderer colorDetailsRenderer;
    private ColorFactory colorFactory;
    /**
     * Optional hook that is consulted only on the first pre-draw pass; see the one-shot listener
     * in the attribute constructor.
     */
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener;

    /**
     * Holds the last dialog opened by a long press, so that a drag which starts from the same
     * press can dismiss it.
     */
    private Dialog colorDetailsDialog;
    /**
     * Default source of new colors for the add button; setNewColorProvider can replace it.
     */
    private NewColorProvider newColorProvider = new NewColorProvider() {
        @Override
        public Color createNewColor(Context context) {
            return colorFactory.buildFromColor(context.getResources().getColor(R.color.default_color));
        }
    };

    /**
     * Creates no children and no adapter; only the attribute constructor inflates the layout, so
     * the other methods rely on that constructor.
     */
    public ColorSamplesView(Context context) {
        super(context);
    }

    public ColorSamplesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the dependency lookups are skipped, so colorFactory and
        // colorDetailsRenderer stay null there.
        if (!isInEditMode()) {
            colorFactory = Torvitec.getDefault().getContextManager().getInstance(ColorFactory.class);
            colorDetailsRenderer = Torvitec.getDefault().getContextManager().getInstance(ColorDetailsRenderer.class);
        }

        LayoutInflater.from(context).inflate(R.layout.view_color_samples, this, true);
        // The inflated layout must have the RecyclerView as its first child.
        colorSamples = (RecyclerView) getChildAt(0);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorSamplesView, 0, 0);

        // Attributes are read by index within the ColorSamplesView styleable. The defaults give
        // selectable samples with details shown and allow no add, remove or reorder.
        boolean fillParent = typedArray.getBoolean(0, false);
        int sampleStyle = typedArray.getInt(5, 0);
        this.selectable = typedArray.getBoolean(4, true);
        this.showDetails = typedArray.getBoolean(6, true);
        // The mode attribute is an ordinal into Mode.values(), so the default 0 selects the first
        // mode.
        this.currentMode = Mode.values()[typedArray.getInt(1, 0)];
        this.preventRemovingLast = typedArray.getBoolean(3, false);
        int allow = typedArray.getInt(2, 0);

        this.canRemove = containsFlag(allow, REMOVE);
        this.canAdd = containsFlag(allow, ADD);
        this.canMove = containsFlag(allow, REORDER);

        typedArray.recycle();

        if (fillParent) {
            ViewGroup.LayoutParams params = colorSamples.getLayoutParams();
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            colorSamples.setLayoutParams(params);
        }

        // The layout must give the list a SnappyLinearLayoutManager or this cast fails. Scrolls
        // snap the target item to the center with an ease-in-out curve.
        SnappyLinearLayoutManager layoutManager = (SnappyLinearLayoutManager) colorSamples.getLayoutManager();
        layoutManager.setSnapType(SnapType.CENTER);
        layoutManager.setSnapInterpolator(new AccelerateDecelerateInterpolator());

        colorSamplesAdapter = new ColorSamplesAdapter(context, currentColors, sampleStyle, currentMode, fillParent);
        colorSamplesAdapter.setSelectable(selectable);
        colorSamplesAdapter.setCanAdd(canAdd);
        colorSamplesAdapter.setSampleActionsListener(this);
        colorSamples.setAdapter(colorSamplesAdapter);
        // One-shot listener: it removes itself on the first pre-draw and lets that frame draw
        // unless a hook set through setOnPreDrawListener returns false. The hook therefore has to
        // be set before the first draw to have any effect.
        colorSamples.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                colorSamples.getViewTreeObserver().removeOnPreDrawListener(this);
                return onPreDrawListener == null || onPreDrawListener.onPreDraw();
            }
        });

        setupMoveEvents(context);
    }

    /**
     * The drag axes follow the orientation. 3 is ItemTouchHelper UP|DOWN (1+2) and is used outside
     * portrait; 12 is LEFT|RIGHT (4+8) and is used in portrait. The swipe directions are 0, so
     * samples cannot be swiped away.
     */
    public void setupMoveEvents(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        int moveDirections = 3;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            moveDirections = 12;
        }

        // SimpleCallback enables long-press drag by default, so the same long press that opens the
        // details dialog can also start a drag.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(moveDirections, 0) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // view type 0 is a color sample; other types (e.g. the add button) cannot be moved
                if (viewHolder.getItemViewType() == 0 && canMove) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }

                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // The color is read before the adapter moves the item, so the listener receives
                // the color that was dragged.
                Color color = currentColors.get(fromPosition);
                colorSamplesAdapter.onItemMoved(fromPosition, toPosition);
                if (colorSamplesListener != null) {
                    colorSamplesListener.onSampleMoved(fromPosition, toPosition, color);
                }

                return true;
            }

            @Override
            public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                // Only color samples accept drops, so the add button stays in its place.
                if (target.getItemViewType() == 0) {
                    return super.canDropOver(recyclerView, current, target);
                }

                return false;
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // Once the drag has gone more than 10 px from its start on either axis, the long
                // press is treated as a drag and the details dialog it opened is closed.
                if ((dX > 10 || dX < -10 || dY > 10 || dY < -10)
                        && colorDetailsDialog != null && colorDetailsDialog.isShowing()) {
                    colorDetailsDialog.dismiss();
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        itemTouchHelper.attachToRecyclerView(colorSamples);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After measuring, the adapter recomputes its item views against the list. The null check
        // covers a measure pass that runs before the adapter exists.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (colorSamplesAdapter != null) {
            colorSamplesAdapter.recalculateViews(colorSamples);
        }
    }

    @Override
    public void onItemClick(int position, Color color) {
        if (selectable) {
            selectColor(position);
            if (colorSamplesListener != null) {
                colorSamplesListener.onSampleSelected(position, color);
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position, Color color) {
        if (showDetails) {
            // Removal is offered only when it is allowed and, if preventRemovingLast is set, more
            // than one color is left. Example: one color with preventRemovingLast true gives
            // false.
            boolean canRemoveItem = canRemove && (currentColors.size() > 1 || !preventRemovingLast);
            colorDetailsDialog = colorDetailsRenderer.showColorDetailsDialog(getContext(), color, currentMode, canRemoveItem, this);
        }

        // Always returns true, so the long press is consumed even when details are turned off.
        return true;
    }

    @Override
    public void onRemove(Color color) {
        // indexOf finds the first equal color, and the removal, the notification and the callback
        // all use that index.
        int index = currentColors.indexOf(color);
        currentColors.remove(index);
        colorSamplesAdapter.notifyItemRemoved(index);
        if (colorSamplesListener != null) {
            colorSamplesListener.onSampleRemoved(index, color);
        }

        // At this point the adapter still holds the selection index from before the removal, so it
        // is adjusted here.
        if (selectable) {
            int selectedColor = colorSamplesAdapter.getSelectedColor();
            // The removed color was the selected one. Example: in [A,B,C] with A selected,
            // removing A selects position 0, which is now B. With C selected, removing C gives 2 <
            // 2 false, so the selection moves back to 1, which is B.
            if (selectedColor == index) {
                if (selectedColor < currentColors.size()) {
                    selectColorInternal(selectedColor, false);
                    if (colorSamplesListener != null) {
                        colorSamplesListener.onSampleSelected(index, currentColors.get(selectedColor));
                    }
                } else if (--selectedColor >= 0) {
                    selectColorInternal(selectedColor, false);
                    if (colorSamplesListener != null) {
                        colorSamplesListener.onSampleSelected(selectedColor, currentColors.get(selectedColor));
                    }
                } else {
                    // Removing the only color, while it was selected, leaves the list empty, so a
                    // default color is added and selected.
                    onAddButtonClick();
                }
            } else if (selectedColor > index) {
                colorSamplesAdapter.setSelectedColor(--selectedColor);
            }
        }
    }

    @Override
    public void onAddButtonClick() {
        // Appends the color at the end and selects it with per-item refreshes. It is selected even
        // when the view is not selectable. The listener hears "added" and then "selected".
        Color newColor = createNewColor(getContext());
        currentColors.add(newColor);
        int index = currentColors.size() - 1;
        colorSamplesAdapter.notifyItemInserted(index);

        selectColorInternal(index, false);
        if (colorSamplesListener != null) {
            colorSamplesListener.onSampleAdded(index, currentColors.get(index));
            colorSamplesListener.onSampleSelected(index, currentColors.get(index));
        }
    }

    private Color createNewColor(Context context) {
        return newColorProvider.createNewColor(context);
    }

    public List<Color> getCurrentColors() {
        return currentColors;
    }

    /**
     * The list is stored without copying and passed to the adapter, so both work on the same list.
     */
    public void setColors(List<Color> colors) {
        this.currentColors = colors;
        colorSamplesAdapter.setColors(colors);
        colorSamplesAdapter.notifyDataSetChanged();
    }

    /**
     * Same as setColors(List), but also switches the adapter's mode before the full refresh.
     */
    public void setColors(List<Color> colors, Mode mode) {
        this.currentColors = colors;
        this.currentMode = mode;
        this.currentColors = colors;
        colorSamplesAdapter.setColors(colors);
        colorSamplesAdapter.setCurrentMode(mode);
        colorSamplesAdapter.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return colorSamplesAdapter.getSelectedColor();
    }

    /**
     * Needs a selection: at position -1 the list lookup throws IndexOutOfBoundsException.
     */
    public Color getSelectedColor() {
        return currentColors.get(colorSamplesAdapter.getSelectedColor());
    }

    /**
     * Selecting the position that is already selected does nothing: no refresh and no scroll.
     */
    public void selectColor(int position) {
        if (colorSamplesAdapter.getSelectedColor() == position) {
            return;
        }

        selectColorInternal(position, true);
    }

    /**
     * With scroll true the whole list is rebound. Otherwise only the old and the new positions are
     * refreshed.
     */
    private void selectColorInternal(int position, boolean scroll) {
        int oldPosition = colorSamplesAdapter.getSelectedColor();
        colorSamplesAdapter.setSelectedColor(position);
        if (scroll) {
            colorSamplesAdapter.notifyDataSetChanged();
        } else {
            // The old position may be -1, or past the end after a removal. Example: removing the
            // last of three colors leaves oldPosition 2 with size 2, so it is skipped.
            if (oldPosition > -1 && oldPosition < currentColors.size()) {
                colorSamplesAdapter.notifyItemChanged(oldPosition);
            }
            colorSamplesAdapter.notifyItemChanged(position);
        }
        // Scrolls in both modes whenever the position is not negative.
        if (position >= 0) {
            colorSamples.smoothScrollToPosition(position);
        }
    }

    public void setMode(Mode newMode) {
        // Skips a full rebind when the mode is unchanged.
        if (currentMode == newMode) {
            return;
        }

        currentMode = newMode;
        colorSamplesAdapter.setCurrentMode(newMode);
        colorSamplesAdapter.notifyDataSetChanged();
    }

    public Mode getMode() {
        return currentMode;
    }

    public void setCurrentColor(Color color) {
        // Does nothing when no sample is selected.
        if (colorSamplesAdapter.getSelectedColor() >= 0) {
            setColor(colorSamplesAdapter.getSelectedColor(), color);
        }
    }

    /**
     * Replaces the color in place in the shared list; the position must be inside the list.
     */
    public void setColor(int position, Color newColor) {
        currentColors.set(position, newColor);
        colorSamplesAdapter.notifyItemChanged(position);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // The adapter also gets the flag, since it uses it for its items.
        colorSamplesAdapter.setSelectable(selectable);
    }

    public boolean canAdd() {
        return canAdd;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
        // Passed to the adapter, which decides whether the add button is shown.
        colorSamplesAdapter.setCanAdd(canAdd);
    }

    public boolean canMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        // Read by getMovementFlags on every drag, so it takes effect from the next drag.
        this.canMove = canMove;
    }

    public boolean canRemove() {
        return canRemove;
    }

    public void setCanRemove(boolean canRemove) {
        // Read on the next long press, when the details dialog decides whether removal is offered.
        this.canRemove = canRemove;
    }

    public boolean canShowDetails() {
        return showDetails;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public boolean isPreventRemovingLast() {
        return preventRemovingLast;
    }

    public void setPreventRemovingLast(boolean preventRemovingLast) {
        this.preventRemovingLast = preventRemovingLast;
    }

    public void setColorSamplesListener(ColorSamplesListener colorSamplesListener) {
        this.colorSamplesListener = colorSamplesListener;
    }

    public void setOnPreDrawListener(ViewTreeObserver.OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
    }

    public void setNewColorProvider(NewColorProvider newColorProvider) {
        this.newColorProvider = newColorProvider;
    }

    private boolean containsFlag(int flagSet, int flag) {
        // True when every bit of flag is also set in flagSet. Example: allow 5 is 1|4, and 5|2 = 7
        // ≠ 5, so REMOVE is off.
        return (flagSet | flag) == flagSet;
    }

    public interface ColorSamplesListener {
        void onSampleSelected(int position, Color color);

        void onSampleRemoved(int position, Color color);

        void onSampleAdded(int position, Color color);

        void onSampleMoved(int fromPosition, int toPosition, Color color);
    }

    public interface NewColorProvider {
        Color createNewColor(Context context);
    }
}
