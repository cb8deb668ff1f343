package pl.torvitec.ui.commons.recyclerview;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.EnhancedItemTouchHelper;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-only callback (no drag) that hands a swipe to onSwipedLeft or onSwipedRight and draws
 * what decorate() configures behind the swiped item.
 */
public abstract class AbstractSwipeGestureCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Set by EnhancedItemTouchHelper when this callback is passed to it; null with a plain
     * ItemTouchHelper.
     */
    private EnhancedItemTouchHelper itemTouchHelper;

    public AbstractSwipeGestureCallback(final boolean swipeLeft, final boolean swipeRight) {
        super(0, (swipeLeft ? ItemTouchHelper.LEFT : 0) | (swipeRight ? ItemTouchHelper.RIGHT : 0));
    }

    public abstract void onSwipedLeft(@NonNull RecyclerView.ViewHolder viewHolder);

    public abstract void onSwipedRight(@NonNull RecyclerView.ViewHolder viewHolder);

    /**
     * Sets colours, icons and sizes of what is drawn behind the item while it is swiped.
     */
    public abstract void decorate(@NonNull RecyclerViewSwipeDecorator.Builder decoratorBuilder, @NonNull RecyclerView.ViewHolder viewHolder);

    /**
     * The fraction of the item width a swipe must pass to count; ItemTouchHelper's default is
     * half.
     */
    public float getDefaultSwipeThreshold() {
        return 0.5f;
    }

    @Override
    public float getSwipeThreshold(@NonNull final RecyclerView.ViewHolder viewHolder) {
        return getDefaultSwipeThreshold();
    }

    @Override
    public boolean onMove(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder,
                          @NonNull final RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, final int direction) {
        if (direction == ItemTouchHelper.LEFT) {
            onSwipedLeft(viewHolder);
        } else if (direction == ItemTouchHelper.RIGHT) {
            onSwipedRight(viewHolder);
        }
    }

    @Override
    public void onChildDraw(@NonNull final Canvas canvas, @NonNull final RecyclerView recyclerView,
                            @NonNull final RecyclerView.ViewHolder viewHolder, final float dX, final float dY,
                            final int actionState, final boolean isCurrentlyActive) {
        var decoratorBuilder = new RecyclerViewSwipeDecorator.Builder(canvas, recyclerView, viewHolder, dX, actionState);
        decorate(decoratorBuilder, viewHolder);
        decoratorBuilder.create().decorate();

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public EnhancedItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    public void setItemTouchHelper(final EnhancedItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }
}
