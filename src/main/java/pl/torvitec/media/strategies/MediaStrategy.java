/*
 * Contract for handling one media type. canSupport lets a caller choose the strategy for a class,
 * the getters describe where and in what format the media is stored, and the remaining methods
 * read, write, copy and delete by Uri.
 */
package pl.torvitec.media.strategies;

import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface MediaStrategy
{
    //<editor-fold desc="Getters">
    boolean canSupport(@NonNull Class<?> clazz);

    String getStorageType();

    String getPrivateStorageName();

    @Nullable
    default String getSharedStorageRelativePath()
    {
        // Null means no relative subfolder in shared storage.
        return null;
    }

    @NonNull
    Uri getSharedStorageUri();

    @NonNull
    <T> String getMimeType(@NonNull Class<T> clazz);

    @NonNull
    default <T> String getFileName(@NonNull String fileName, @NonNull Class<T> clazz)
    {
        // Leaves the name unchanged; BitmapMediaStrategy overrides this to add an extension.
        return fileName;
    }

    <T> boolean shouldAskForLocation(@NonNull T media);
    //</editor-fold>

    <T> T getMedia(@NonNull Uri uri) throws IOException;

    <T> void saveMedia(@NonNull T object, @NonNull Uri uri) throws IOException;

    void copyMedia(@NonNull Uri oldUri, @NonNull Uri newUri) throws IOException;

    /**
     * Empty hook: an implementation may add its own columns for the given media and MIME type.
     */
    default <T> void populateExtraMediaColumns(@NonNull ContentValues contentValues,
                                               @NonNull T media,
                                               @NonNull String mimeType)
    {
    }

    void removeMedia(@NonNull Uri uri) throws IOException;
}
