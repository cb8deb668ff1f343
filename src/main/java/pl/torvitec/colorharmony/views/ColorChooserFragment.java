/*
 * Base for color-picking fragments: setColor pushes a color in, and setListener receives the
 * user's edits.
 */
package pl.torvitec.colorharmony.views;

import pl.torvitec.colors.domain.Color;
import pl.torvitec.core.ui.TorvitecFragment;

public abstract class ColorChooserFragment extends TorvitecFragment {

    public abstract void setColor(Color color);

    public abstract void setListener(ColorChooserListener listener);

}
