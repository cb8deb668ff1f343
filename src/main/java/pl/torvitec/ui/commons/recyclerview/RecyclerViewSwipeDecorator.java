/*
 * Paints the part of a row that a swipe uncovers, on the canvas given for one drawing pass: a
 * rounded rectangle in that direction's colour and, once there is room, that direction's icon
 * centred vertically in it. A Builder takes the canvas, row, offset and state, then each
 * direction's colours, icons and sizes. It converts every size to pixels with the list's display
 * metrics. create() hands back the configured decorator, and decorate() then does all the drawing,
 * drawing nothing for a zero offset or for any state but swiping.
 */
package pl.torvitec.ui.commons.recyclerview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a coloured background and an action icon in the area a swiped item uncovers. Sizes are
 * given with a TypedValue unit (TypedValue.COMPLEX_UNIT_PX = 0 takes them as pixels).
 */
public class RecyclerViewSwipeDecorator {

    private final Canvas canvas;
    private final RecyclerView recyclerView;
    private final RecyclerView.ViewHolder viewHolder;
    private final float dX;
    private final int actionState;

    /**
     * Zero, the value until a Builder sets one, leaves that side's background or icon undrawn.
     */
    private int swipeLeftBackgroundColor;
    private int swipeRightBackgroundColor;
    private int swipeLeftActionIconId;
    private int swipeRightActionIconId;
    private float cornerRadius;
    private float paddingTop;
    private float paddingSide;
    private float paddingBottom;
    /**
     * Pixels the background reaches past the item's moving edge, under the item.
     */
    private float swipeLeftOverflow;
    private float swipeRightOverflow;
    /**
     * Gap between the background's outer edge and the icon.
     */
    private float iconHorizontalMargin;

    private RecyclerViewSwipeDecorator(final Canvas canvas, final RecyclerView recyclerView,
                                       final RecyclerView.ViewHolder viewHolder, final float dX, final int actionState) {
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dX = dX;
        this.actionState = actionState;
    }

    /**
     * Draws only while the item is swiped, not while it is dragged or at rest.
     */
    public void decorate() {
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE || dX == 0) {
            return;
        }

        final View itemView = viewHolder.itemView;
        // Padding is truncated to whole pixels, so paddingTop 7.6 insets the top by 7.
        final int top = itemView.getTop() + (int) paddingTop;
        final int bottom = itemView.getBottom() - (int) paddingBottom;
        // A positive dX means the item moved right and uncovered its left side; dX cannot be zero
        // here.
        final boolean swipeRight = dX > 0;

        // The background reaches under the item by the overflow, so it also fills the gap behind
        // the item's rounded corners.
        final int left;
        final int right;
        if (swipeRight) {
            // Example: item left 0, paddingSide 16, dX 200 and overflow 24 give left 16 and right
            // 224.
            left = itemView.getLeft() + (int) paddingSide;
            right = itemView.getLeft() + (int) (dX + swipeRightOverflow);
        } else {
            // dX is negative here: item right 1080, dX -300, overflow 24 and paddingSide 16 give
            // left 756 and right 1064.
            left = itemView.getRight() + (int) (dX - swipeLeftOverflow);
            right = itemView.getRight() - (int) paddingSide;
        }
        // A short swipe leaves no width once the padding is taken off: a right swipe with dX 10,
        // overflow 0 and paddingSide 16 gives right 10, not above left 16, so neither background
        // nor icon is drawn.
        if (right <= left) {
            return;
        }

        final int backgroundColor = swipeRight ? swipeRightBackgroundColor : swipeLeftBackgroundColor;
        if (backgroundColor != 0) {
            // A new GradientDrawable is made on each call, and its corner radius rounds all four
            // corners of the rectangle.
            final GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(cornerRadius);
            background.setBounds(left, top, right, bottom);
            background.draw(canvas);
        }

        final int iconId = swipeRight ? swipeRightActionIconId : swipeLeftActionIconId;
        if (iconId != 0) {
            // The drawable is loaded from the list's context on each call, and a null result is
            // skipped.
            final Drawable icon = ContextCompat.getDrawable(recyclerView.getContext(), iconId);
            if (icon != null) {
                final int iconWidth = icon.getIntrinsicWidth();
                final int iconHeight = icon.getIntrinsicHeight();
                // Centred in the padded height: top 100, bottom 300 and icon height 48 give
                // iconTop 176; integer division drops an odd half pixel.
                final int iconTop = top + (bottom - top - iconHeight) / 2;
                // The icon sits at the margin from the background's outer edge, the side away from
                // the item; neither overflow moves it.
                final int iconLeft = swipeRight
                        ? left + (int) iconHorizontalMargin
                        : right - (int) iconHorizontalMargin - iconWidth;
                // The icon shows only once the uncovered area is wide enough to hold it.
                if (Math.abs(dX) > paddingSide + iconHorizontalMargin + iconWidth) {
                    // Example: paddingSide 16, margin 32 and icon width 48 need |dX| above 96, the
                    // distance from the item's edge to the icon's far side; the overflow is not
                    // counted.
                    icon.setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
                    icon.draw(canvas);
                }
            }
        }
    }

    /**
     * Every setter writes straight into the one decorator made in the constructor, and create()
     * returns that same object, so setters called after create() still change it.
     */
    public static class Builder {

        private final RecyclerViewSwipeDecorator decorator;

        public Builder(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                       final float dX, final int actionState) {
            decorator = new RecyclerViewSwipeDecorator(canvas, recyclerView, viewHolder, dX, actionState);
        }

        public Builder addSwipeLeftBackgroundColor(@ColorInt final int color) {
            decorator.swipeLeftBackgroundColor = color;
            return this;
        }

        public Builder addSwipeRightBackgroundColor(@ColorInt final int color) {
            decorator.swipeRightBackgroundColor = color;
            return this;
        }

        public Builder addSwipeLeftActionIcon(@DrawableRes final int drawableId) {
            decorator.swipeLeftActionIconId = drawableId;
            return this;
        }

        public Builder addSwipeRightActionIcon(@DrawableRes final int drawableId) {
            decorator.swipeRightActionIconId = drawableId;
            return this;
        }

        public Builder addCornerRadius(final int unit, final int size) {
            decorator.cornerRadius = toPixels(unit, size);
            return this;
        }

        /**
         * Insets the background from the item's top, bottom and outer side.
         */
        public Builder addPadding(final int unit, final float top, final float side, final float bottom) {
            decorator.paddingTop = toPixels(unit, top);
            decorator.paddingSide = toPixels(unit, side);
            decorator.paddingBottom = toPixels(unit, bottom);
            return this;
        }

        /**
         * Casts side to float and stores the same three values as the float overload.
         */
        public Builder addPadding(final int unit, final float top, final int side, final float bottom) {
            return addPadding(unit, top, (float) side, bottom);
        }

        public Builder addSwipeLeftOverflow(final int unit, final int size) {
            decorator.swipeLeftOverflow = toPixels(unit, size);
            return this;
        }

        public Builder addSwipeRightOverflow(final int unit, final int size) {
            decorator.swipeRightOverflow = toPixels(unit, size);
            return this;
        }

        public Builder setIconHorizontalMargin(final int unit, final int margin) {
            decorator.iconHorizontalMargin = toPixels(unit, margin);
            return this;
        }

        public RecyclerViewSwipeDecorator create() {
            return decorator;
        }

        /**
         * Uses TypedValue.applyDimension with the list's display metrics, so with COMPLEX_UNIT_DIP
         * and density 2.0 a size of 8 becomes 16.0 pixels.
         */
        private float toPixels(final int unit, final float size) {
            return TypedValue.applyDimension(unit, size, decorator.recyclerView.getResources().getDisplayMetrics());
        }
    }
}
