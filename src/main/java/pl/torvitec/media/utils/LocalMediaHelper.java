/*
 * Works out where the app keeps its media files and can move them between internal and external
 * storage. Each lookup picks a root (the app files directory, the app-specific external directory
 * or public external storage) from configuration flags, then appends a configured subfolder. The
 * media-dir methods add "media.dir.name" on top of the storage-dir methods. The lookup methods
 * read both the context and the configuration, so both setters must run first. migrateMedia copies
 * in the background and sets "media.external.storage" afterwards, so getDefaultMediaDir then
 * points at the new location.
 */
package pl.torvitec.media.utils;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import pl.torvitec.R;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.TorvitecRuntimeException;
import pl.torvitec.core.utils.Utilities;

import static android.os.Environment.MEDIA_MOUNTED;

public class LocalMediaHelper {

    /**
     * Supplies the files directories and permission checks, and is the target of the migration
     * toasts.
     */
    private Context      context;
    private Configuration configuration;

    /**
     * "media.external.storage" defaults to false, so internal storage is used unless the flag is
     * set; the external branch can return null.
     */
    @Nullable
    public File getDefaultMediaDir() {
        if (configuration.getBoolean("media.external.storage", false))
            return getExternalMediaDir();
        else
            return getInternalMediaDir();
    }

    /**
     * Unlike the external variants, an empty "media.dir.name" does not give null here; it gives
     * the internal storage root itself.
     */
    public File getInternalMediaDir() {
        File rootMediaDir = getInternalStorageDir();

        String mediaDirName = configuration.getString("media.dir.name");
        if (!TextUtils.isEmpty(mediaDirName))
            return new File(rootMediaDir, mediaDirName);

        return rootMediaDir;
    }

    @Nullable
    public File getExternalMediaDir() {
        File rootMediaDir = getExternalStorageDir();

        String mediaDirName = configuration.getString("media.dir.name");
        // External media needs a non-empty "media.dir.name"; without one this returns null even
        // when the root exists.
        if (rootMediaDir != null && !TextUtils.isEmpty(mediaDirName))
            return new File(rootMediaDir, mediaDirName);
        return null;
    }

    @Nullable
    public File getExternalMediaDir(boolean usePrivateDir) {
        File rootMediaDir = getExternalStorageDir(usePrivateDir);

        String mediaDirName = configuration.getString("media.dir.name");
        if (rootMediaDir != null && !TextUtils.isEmpty(mediaDirName))
            return new File(rootMediaDir, mediaDirName);
        return null;
    }

    public File getInternalStorageDir() {
        File rootDir = context.getFilesDir();

        // The optional subfolder goes under the app files directory; for example a value "m" gives
        // <filesDir>/m.
        String mediaDirName = configuration.getString("media.internal.storage.dir");
        if (!TextUtils.isEmpty(mediaDirName))
            return new File(rootDir, mediaDirName);

        return rootDir;
    }

    @Nullable
    public File getExternalStorageDir() {
        // "media.external.storage.private" defaults to true, so the app-specific external
        // directory is preferred.
        return getExternalStorageDir(configuration.getBoolean("media.external.storage.private", true));
    }

    @Nullable
    public File getExternalStorageDir(boolean usePrivateDir) {
        File rootDir;
        if (usePrivateDir) {
            // From KitKat on, the app-specific external directory is used without
            // WRITE_EXTERNAL_STORAGE; on older versions the permission is required, and without it
            // the result is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || Utilities.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                rootDir = context.getExternalFilesDir(null);

                // The private branch reuses the internal subfolder key, so the same subfolder name
                // is used under both the internal and the private external root.
                String mediaDirName = configuration.getString("media.internal.storage.dir");
                // getExternalFilesDir returns null when shared storage is unavailable, so null
                // passes through to the caller.
                if (rootDir != null && !TextUtils.isEmpty(mediaDirName))
                    return new File(rootDir, mediaDirName);
                return rootDir;
            }
            return null;
        } else {
            // Public storage needs both the write permission and a mounted state; otherwise null
            // is returned.
            if (isExternalStorageAvailable(context)) {
                rootDir = Environment.getExternalStorageDirectory();

                String mediaDirName = configuration.getString("media.external.storage.dir");
                if (rootDir != null && !TextUtils.isEmpty(mediaDirName))
                    return new File(rootDir, mediaDirName);
                return rootDir;
            }

            return null;
        }
    }

    @Deprecated
    public String getDefaultMediaDirectory() {
        // Differs from getDefaultMediaDir: external storage also needs a non-empty
        // "media.external.storage.dir", and the external path always uses the public root.
        if (configuration.getBoolean("media.external.storage", false) && !TextUtils.isEmpty(configuration.getString("media.external.storage.dir")))
            return getExternalMediaPath();
        else
            return getInternalMediaPath();
    }

    @Deprecated
    public String getInternalMediaPath() {
        return getInternalMediaDir().getPath();
    }

    @Nullable
    @Deprecated
    public String getExternalMediaPath() {
        // Passes false, so the private-directory flag is ignored here.
        File f = getExternalMediaDir(false);
        return f != null ? f.getPath() : null;
    }

    /** @return the public external storage path or null if it isn't available. */
    @Nullable
    @Deprecated
    public StringBuilder getExternalStoragePath() {
        File f = getExternalStorageDir(false);
        // Returns a StringBuilder so callers can extend it with appendFixedPath.
        return f != null ? new StringBuilder(f.getPath()) : null;
    }

    @Deprecated
    public StringBuilder appendFixedPath(StringBuilder stringBuilder, String path) {
        if (!TextUtils.isEmpty(path)) {
            if ((stringBuilder.charAt(stringBuilder.length() - 1) != '/' && stringBuilder.charAt(stringBuilder.length() - 1) != '\\') && !path.startsWith("/") && !path.startsWith("\\"))
                stringBuilder.append(File.separator);
            else if ((stringBuilder.charAt(stringBuilder.length() - 1) == '/' || stringBuilder.charAt(stringBuilder.length() - 1) == '\\') && (path.startsWith("/") || path.startsWith("\\"))) {
                // The builder ends in a separator and path starts with one; for example "/sdcard/"
                // + "/media" drops one leading character, giving "/sdcard/media/".
                path = path.substring(1);
            }

            stringBuilder.append(path);

            if (!path.endsWith("/") && !path.endsWith("\\"))
                stringBuilder.append(File.separator);
        }

        return stringBuilder;
    }

    /**
     * true means the storage check passed, not that a copy ran; the copy is skipped when the
     * source is missing. true moves internal media to external storage, false moves it back.
     */
    public boolean migrateMedia(final boolean useExternalStorage) {
        // Uses the configuration-aware check, so the private external directory on KitKat and
        // later needs no permission.
        if (isExternalStorageAvailable(context, configuration)) {
            File mediaDir = getInternalMediaDir();
            File externalMediaDir = getExternalMediaDir();

            final File from = useExternalStorage ? mediaDir : externalMediaDir;
            final File to = !useExternalStorage ? mediaDir : externalMediaDir;

            if (from != null && from.exists() && to != null)
                new AsyncTask<Void, Void, Void>() {

                    private IOException error;

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The target is emptied first, so its earlier contents are lost. The
                            // source is deleted only after the copy finishes, because an exception
                            // skips the remaining lines.
                            FileUtils.deleteDirectory(to);
                            FileUtils.copyDirectory(from, to);
                            FileUtils.deleteDirectory(from);
                        } catch (IOException e) {
                            // The error is kept for onPostExecute, which runs on the UI thread
                            // where the toast can be shown.
                            error = e;
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Toast.makeText(context, R.string.media_location_migration_start, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        if (error != null) {
                            // The long toast shows the exception's text.
                            Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The location flag changes only after a successful copy; an IOException
                        // skips this update and leaves the flag as it was.
                        configuration.setProperty("media.external.storage", useExternalStorage);

                        Toast.makeText(context, R.string.media_location_migration_finish, Toast.LENGTH_SHORT).show();
                    }

                }.execute();
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageAvailable(Context context) {
        // Checks public storage: both the write permission and a mounted state are required.
        return (Utilities.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    public static boolean isExternalStorageAvailable(Context context, Configuration configuration) {
        // Follows the same permission rule as getExternalStorageDir for the private or public
        // choice, and in both cases also requires mounted storage.
        return ((configuration.getBoolean("media.external.storage.private", true)
                 ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || Utilities.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                 : Utilities.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ))
                       && MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
