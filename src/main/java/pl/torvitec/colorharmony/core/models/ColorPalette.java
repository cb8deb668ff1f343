/*
 * Base palette model persisted as the master type colors, with a name, favourite flag, mode and a
 * composed list of color samples. The list is mirrored into five int slots: setColors spreads the
 * list across the slots, and getColors rebuilds samples from them when the list is missing or
 * empty.
 */
package pl.torvitec.colorharmony.core.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.database.annotations.Composition;
import pl.torvitec.database.annotations.MasterType;
import pl.torvitec.database.annotations.Name;
import pl.torvitec.database.models.Model;

@MasterType
@Name("colors")
public class ColorPalette extends Model {

    public static final String COLORS = "colors";
    public static final String NAME = "name";
    public static final String FAVOURITE = "favourite";
    public static final String MODE = "mode";
    protected String name;
    protected boolean favourite;
    protected Mode mode;
    /**
     * setColors is the only method here that writes these slots; a slot that was never set holds
     * 0.
     */
    private int color0;
    private int color1;
    private int color2;
    private int color3;
    private int color4;
    protected @Composition List<ColorSample> colors;

    public void setName(String name) {
        this.name = name;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getName() {
        return name;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }


    public List<ColorSample> getColors() {
        // A null or empty list is replaced by five samples built from the slots. The stored
        // instance is returned, so edits to it do not update the slots.
        if (colors == null || colors.isEmpty()) {
            colors = new ArrayList<>();
            colors.addAll(Arrays.asList(new ColorSample(color0), new ColorSample(color1), new ColorSample(color2), new ColorSample(color3), new ColorSample(color4)));
        }
        return colors;
    }

    public void setColors(List<ColorSample> colors) {
        this.colors = colors;
        // Null or empty input still replaces the list but leaves the slots unchanged, so the next
        // getColors rebuilds from the previous colors.
        if (colors != null && !colors.isEmpty()) {
            int size = colors.size();
            // Shorter lists are stretched to fill five slots: [A, B] gives A A A B B, [A, B, C]
            // gives A A B C C, and [A, B, C, D] gives A B C D D.
            if (size == 1) {
                int color = colors.get(0).getColor();
                color0 = color1 = color2 = color3 = color4 = color;
            } else if (size == 2) {
                int color = colors.get(0).getColor();
                color0 = color1 = color2 = color;
                color4 = color3 = colors.get(1).getColor();
            } else if (size == 3) {
                color0 = color1 = colors.get(0).getColor();
                color2 = colors.get(1).getColor();
                color4 = color3 = colors.get(2).getColor();
            } else if (size == 4) {
                color0 = colors.get(0).getColor();
                color1 = colors.get(1).getColor();
                color2 = colors.get(2).getColor();
                color4 = color3 = colors.get(3).getColor();
            } else {
                color0 = colors.get(0).getColor();
                color1 = colors.get(1).getColor();
                color2 = colors.get(2).getColor();
                color3 = colors.get(3).getColor();
                color4 = colors.get(4).getColor();
            }

        }
    }
}
