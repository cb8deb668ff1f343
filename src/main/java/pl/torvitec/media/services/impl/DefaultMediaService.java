/*
 * Acts as a raw-typed facade that forwards the basic media calls to a service picked by media
 * class. Only Bitmap is supported; it is looked up as "bitmapService" in the given Torvitec
 * instance's context manager. Any other class raises TorvitecRuntimeException.
 */
package pl.torvitec.media.services.impl;

import android.graphics.Bitmap;

import java.io.IOException;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.exceptions.TorvitecRuntimeException;
import pl.torvitec.media.services.MediaService;

public class DefaultMediaService implements MediaService {

    private MediaService defaultMediaService;

    public DefaultMediaService(Class mediaClass) {
        // Uses the default Torvitec instance; the second constructor accepts another instance.
        this(mediaClass, Torvitec.getDefault());
    }

    public DefaultMediaService(Class mediaClass, Torvitec torvitec) {
        if (mediaClass.equals(Bitmap.class)) {
            // The cast fails at construction if the object registered under "bitmapService" does
            // not implement MediaService.
            defaultMediaService = (MediaService) torvitec.getContextManager().getInstance("bitmapService");
        }
        else {
            throw new TorvitecRuntimeException("Unsupported media class");
        }
    }

    @Override
    public String getPath(String id) throws IOException {
        return defaultMediaService.getPath(id);
    }

    @Override
    public String save(Object object) throws IOException {
        return defaultMediaService.save(object);
    }

    @Override
    public String save(String id, Object object) throws IOException {
        return defaultMediaService.save(id, object);
    }

    @Override
    public Object get(String id) throws IOException {
        return defaultMediaService.get(id);
    }

    @Override
    public void remove(String id) throws IOException {
        defaultMediaService.remove(id);
    }

    /**
     * Returns the delegate chosen at construction. It is null if nothing was registered as
     * "bitmapService".
     */
    public MediaService getCurrentService() {
        return defaultMediaService;
    }

}
