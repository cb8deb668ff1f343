/*
 * Acts as a raw-typed facade that forwards each local media call to a service chosen by media
 * class at construction. Only Bitmap is accepted, and its service comes from the default Torvitec
 * context manager under "localBitmapService". A missing registration, or any other class, raises
 * TorvitecRuntimeException, so a constructed instance always has a delegate. Objects and results
 * pass through untyped, and type checks are left to the delegate.
 */
package pl.torvitec.media.services.impl;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.exceptions.TorvitecRuntimeException;
import pl.torvitec.media.services.LocalMediaService;

public class DefaultLocalMediaService implements LocalMediaService {

    /**
     * Set once in the constructor and not null afterwards. The raw type lets Object arguments pass
     * straight through.
     */
    private LocalMediaService defaultMediaService;

    public DefaultLocalMediaService(Class mediaClass) throws IOException {
        // Any other media class fails at construction with TorvitecRuntimeException.
        if (mediaClass.equals(Bitmap.class)) {
            // The lookup uses the name "localBitmapService", not "defaultLocalBitmapService" as
            // DefaultLocalBitmapService.getInstance does. Whatever is registered under this name
            // is used.
            defaultMediaService = (LocalMediaService) Torvitec.getDefault().getContextManager().getInstance("localBitmapService");
            if (defaultMediaService == null) {
                throw new TorvitecRuntimeException("Can not use local database in current configuration");
            }
        }
        else {
            throw new TorvitecRuntimeException("Unsupported media class");
        }
    }


    @Override
    public String getPath(String id, File directory) {
        return defaultMediaService.getPath(id, directory);
    }

    @Override
    public String save(Object object, File directory) throws IOException {
        return defaultMediaService.save(object, directory);
    }

    @Override
    public String save(Object object, String id) throws IOException {
        return defaultMediaService.save(object, id);
    }

    @Override
    public String save(String id, Object object, File directory) throws IOException {
        return defaultMediaService.save(id, object, directory);
    }

    @Override
    public Object get(String id, File directory) throws IOException {
        return defaultMediaService.get(id, directory);
    }

    @Override
    public Object getFromPath(String path) throws IOException {
        return defaultMediaService.getFromPath(path);
    }

    @Override
    public String getPath(String id) throws IOException {
        // Methods that take only an id leave the choice of directory to the delegate.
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
}
