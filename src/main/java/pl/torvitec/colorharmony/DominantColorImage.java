/*
 * Pairs a bitmap with a list of colors in public mutable fields.
 */
package pl.torvitec.colorharmony;

import android.graphics.Bitmap;

import java.util.List;

import pl.torvitec.colors.domain.Color;

class DominantColorImage {
    public Bitmap bitmap;

    public List<Color> colors;
}
