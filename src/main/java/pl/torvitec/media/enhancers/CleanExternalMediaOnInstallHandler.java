/*
 * Deletes the external media directory at install time, but only when external storage is enabled
 * and the clean-on-install flag is on. That flag defaults to true. setConfiguration and
 * setLocalMediaHelper must be called before handle, and the supplied context is not used.
 */
package pl.torvitec.media.enhancers;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.handlers.OnInstallHandler;
import pl.torvitec.media.utils.LocalMediaHelper;

public class CleanExternalMediaOnInstallHandler implements OnInstallHandler {

    private LocalMediaHelper localMediaHelper;
    private Configuration configuration;

    @Override
    public void handle(Context context) {
        // A missing "media.external.storage" key counts as internal storage, so nothing is deleted
        // by default.
        if (configuration.getBoolean("media.external.storage.clean_on_install", true) && configuration.getBoolean("media.external.storage", false)) {
            try {
                File mediaDir = localMediaHelper.getExternalMediaDir();
                if (mediaDir != null) {
                    // I/O errors during deletion are swallowed, so install handling carries on
                    // even if some files stay behind.
                    FileUtils.deleteDirectory(mediaDir);
                }
            }
            catch (IOException ignored) {
            }
        }
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setLocalMediaHelper(LocalMediaHelper localMediaHelper) {
        this.localMediaHelper = localMediaHelper;
    }
}
