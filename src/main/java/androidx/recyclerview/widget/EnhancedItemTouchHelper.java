/*
 * Extends the RecyclerView touch helper so that a swiped item can be sent back to its resting
 * position on demand. If the callback is an AbstractSwipeGestureCallback, the helper hands itself
 * to that callback so the callback can call back into it.
 */
package androidx.recyclerview.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import pl.torvitec.ui.commons.recyclerview.AbstractSwipeGestureCallback;

/**
 * Enhanced RecyclerView items touch helper which provide possibility of reset item swipe
 */
public class EnhancedItemTouchHelper extends ItemTouchHelper {

    public EnhancedItemTouchHelper(@NonNull final Callback callback) {
        super(callback);

        if (callback instanceof AbstractSwipeGestureCallback) {
            ((AbstractSwipeGestureCallback) callback).setItemTouchHelper(this);
        }
    }

    public void cancelSwipe(@NonNull final ViewHolder viewHolder) {
        ViewHolder previousSelected = mSelected;
        int previousSelectedFlags = mSelectedFlags;

        mDy = 0;
        // mDx gets the opposite sign of the item's current offset: an item moved right gets -1,
        // and one at zero or moved left gets 1.
        mDx = viewHolder.itemView.getTranslationX() > 0 ? -1 : 1;

        // The item briefly becomes the selection with no flags while select runs. The earlier
        // selection and flags are put back afterwards, so another item's state is left as it was.
        mSelected = viewHolder;
        mSelectedFlags = 0;

        select(viewHolder, ACTION_STATE_SWIPE);

        mSelected = previousSelected;
        mSelectedFlags = previousSelectedFlags;
    }

    /**
     * Re-declared as protected so that subclasses can call or override it. The behaviour is
     * unchanged.
     */
    @Override
    protected void select(final ViewHolder selected, final int actionState) {
        super.select(selected, actionState);
    }
}
