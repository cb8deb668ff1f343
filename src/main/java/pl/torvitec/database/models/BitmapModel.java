package pl.torvitec.database.models;

import android.graphics.Bitmap;

import pl.torvitec.database.annotations.Name;

/**
 * Media model holding a bitmap; the code identifies the bitmap in the media service. Its rows in
 * the "media" table carry the type code "Bitmap" (as the app's database upgrade writes them).
 */
@Name("Bitmap")
public class BitmapModel extends MediaModel<Bitmap> {

    private Bitmap data;
    private String code;
    private String mediaType;

    @Override
    public Bitmap getData() {
        return data;
    }

    @Override
    public void setData(Bitmap data) {
        this.data = data;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    @Override
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
