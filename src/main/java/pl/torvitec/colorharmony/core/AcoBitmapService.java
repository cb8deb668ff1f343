/*
 * Local bitmap service variant whose only change is returning PNG from the inherited
 * compression-format hook.
 */
package pl.torvitec.colorharmony.core;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import pl.torvitec.media.services.impl.DefaultLocalBitmapService;

public class AcoBitmapService extends DefaultLocalBitmapService {

    @NonNull
    @Override
    protected Bitmap.CompressFormat getCompressFormat() {
        return Bitmap.CompressFormat.PNG;
    }
}
