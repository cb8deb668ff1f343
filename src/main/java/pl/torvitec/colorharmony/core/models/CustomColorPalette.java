/*
 * Palette persisted as ManualColor, with an algorithm field fixed at 0.
 */
package pl.torvitec.colorharmony.core.models;

import pl.torvitec.database.annotations.Name;

@Name("ManualColor")
public class CustomColorPalette extends ColorPalette {

    private int algorithm = 0;

}
