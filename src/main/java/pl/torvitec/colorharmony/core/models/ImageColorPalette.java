/*
 * Palette persisted as ImageDominantColor. Its preview image lives in a BitmapModel kept under the
 * previewImage attribute, and it also holds a color count that defaults to 5 and a modified flag.
 */
package pl.torvitec.colorharmony.core.models;

import android.graphics.Bitmap;

import pl.torvitec.database.annotations.Attribute;
import pl.torvitec.database.annotations.Default;
import pl.torvitec.database.annotations.Name;
import pl.torvitec.database.models.BitmapModel;

@Name("ImageDominantColor")
public class ImageColorPalette extends ColorPalette {

    public static final String PREVIEW_IMAGE = "previewImage";

    private int algorithm = 0;

    private @Default("5") int colorsQuantity = 5;

    private boolean modified;

    @Attribute(name = PREVIEW_IMAGE, type = BitmapModel.class)
    public Bitmap getPreviewImage() {
        // Returns null when no BitmapModel has been stored under previewImage yet.
        BitmapModel imageModel = getImageModel();
        if (imageModel != null)
            return imageModel.getData();

        return null;
    }

    private BitmapModel getImageModel() {
        // Casts whatever the inherited get returns for previewImage, so a value of another type
        // would throw ClassCastException.
        return (BitmapModel) get(PREVIEW_IMAGE);
    }

    public void setPreviewImage(Bitmap previewImage) {
        BitmapModel imageModel = getImageModel();
        // The model is created and stored on first use; later calls replace only its bitmap data.
        if (imageModel == null) {
            imageModel = new BitmapModel();
            set(PREVIEW_IMAGE, imageModel);
        }

        imageModel.setData(previewImage);
    }

    public int getColorsQuantity() {
        return colorsQuantity;
    }

    public void setColorsQuantity(int colorsQuantity) {
        this.colorsQuantity = colorsQuantity;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
