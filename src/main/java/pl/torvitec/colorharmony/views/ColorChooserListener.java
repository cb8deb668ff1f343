/*
 * Receives each edited Color together with the Mode of the chooser that produced it.
 */
package pl.torvitec.colorharmony.views;

import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.enumerations.Mode;

interface ColorChooserListener {

    void onColorChanged(Color color, Mode mode);
}
