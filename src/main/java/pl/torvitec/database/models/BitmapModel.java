package pl.torvitec.database.models;

import android.graphics.Bitmap;

/**
 * Base for media models holding a bitmap; the code identifies the bitmap in the media service.
 */
public abstract class BitmapModel extends MediaModel<Bitmap> {
}
