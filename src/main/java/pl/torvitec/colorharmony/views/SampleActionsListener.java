/*
 * Callbacks for a sample list: item tap, item long-press, and the add button.
 */
package pl.torvitec.colorharmony.views;

import pl.torvitec.colors.domain.Color;

public interface SampleActionsListener {

    void onItemClick(int position, Color color);

    boolean onItemLongClick(int position, Color color);

    void onAddButtonClick();
}
