package pl.torvitec.colorharmony.adapters;

/**
 * Item touch interface.
 */
interface ItemTouchAdapter {
    /**
     * Receives adapter positions of a dragged item. The implementer reorders its data and reports
     * the move.
     */
    void onItemMoved(int fromPosition, int toPosition);
}
