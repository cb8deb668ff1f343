/*
 * Serves as a shared base for local media services: it holds the injected context, media helper
 * and configuration. It resolves the default media directory, and builds removal and cleanup on
 * the subclass's getPath. Calls that take only an id resolve the default directory first. They
 * therefore fail with IOException when external storage is configured but not available.
 */
package pl.torvitec.media.services.impl;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.media.services.LocalMediaService;
import pl.torvitec.media.utils.LocalMediaHelper;

public abstract class AbstractLocalMediaService<T> implements LocalMediaService<T> {

    protected Context context;
    protected LocalMediaHelper localMediaHelper;
    protected Configuration configuration;

    protected AbstractLocalMediaService() {
    }

    protected File getDefaultDir() throws IOException {
        // The check runs on every call, with no caching, so a change in storage availability is
        // seen on the next call.
        if (configuration.getBoolean("media.external.storage", false) && !LocalMediaHelper.isExternalStorageAvailable(context, configuration)) {
            throw new IOException("External storage not available");
        }
        return localMediaHelper.getDefaultMediaDir();
    }

    public void remove(String id) throws IOException {
        remove(id, getDefaultDir());
    }

    public void remove(String id, File directory) throws IOException {
        removeFile(getPath(id, directory));
    }

    /**
     * A null path or a missing file is ignored. A file that exists but cannot be deleted raises
     * an IOException.
     */
    public void removeFile(String path) throws IOException {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                // Checking exists again after a failed delete treats a file removed by someone
                // else in the meantime as success.
                if (!file.delete() && file.exists()) {
                    throw new IOException("Could not delete file: " + path);
                }
            }
        }
    }

    public void cleanData() throws IOException {
        cleanData(getDefaultDir());
    }

    public void cleanData(File directory) throws IOException {
        // A missing directory is a no-op. Otherwise the whole tree is deleted, including files
        // this service did not write.
        if (directory.exists()) {
            FileUtils.deleteDirectory(directory);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLocalMediaHelper(LocalMediaHelper localMediaHelper) {
        this.localMediaHelper = localMediaHelper;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
