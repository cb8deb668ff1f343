/*
 * Base for the per-mode chooser pages: a host pushes colors in with setColor and hears edits
 * through the listener given to setListener.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import androidx.fragment.app.Fragment;

import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.enumerations.Mode;

public abstract class ColorChooserFragment extends Fragment {
	
	public abstract void setColor(Color color, Boolean fromHex, Mode currentMode);
	
	public abstract void setListener(ColorChooserListener listener);
}
