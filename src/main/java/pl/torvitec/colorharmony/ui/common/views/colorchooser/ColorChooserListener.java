/*
 * Callbacks by which a chooser page reports an edited or an applied color, tagged with its mode.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.enumerations.Mode;

public interface ColorChooserListener {
	public void onColorChanged(Color color, Mode mode);
	public void onColorApplied(Color color, Mode mode);
}
