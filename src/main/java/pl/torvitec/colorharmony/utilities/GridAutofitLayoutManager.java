package pl.torvitec.colorharmony.utilities;

import android.content.Context;
import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose number of columns follows the width of the list: as many columns of the given width
 * as fit, at least one.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private int measuredSpace = -1;

    /**
     * @param columnWidth dimension of one column
     * @param vertical    {@code true} for a grid that scrolls vertically, {@code false} for one
     *                    that scrolls horizontally
     */
    public GridAutofitLayoutManager(Context context, @DimenRes int columnWidth, boolean vertical) {
        super(context, 1, vertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false);
        this.columnWidth = context.getResources().getDimensionPixelSize(columnWidth);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // columns run across the scroll direction
        int space = getOrientation() == RecyclerView.VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        if (space > 0 && columnWidth > 0 && space != measuredSpace) {
            setSpanCount(Math.max(1, space / columnWidth));
            measuredSpace = space;
        }
        super.onLayoutChildren(recycler, state);
    }
}
