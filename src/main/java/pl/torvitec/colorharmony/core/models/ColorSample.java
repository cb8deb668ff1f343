package pl.torvitec.colorharmony.core.models;

import pl.torvitec.database.models.Model;

/**
 * One colour of a palette, stored as an int colour in the "color" column and composed into
 * {@link ColorPalette#getColors()}.
 */
public class ColorSample extends Model {

    public static final String COLOR = "color";

    private int color;

    public ColorSample() {
    }

    public ColorSample(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
