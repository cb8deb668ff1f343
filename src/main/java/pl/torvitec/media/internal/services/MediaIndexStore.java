/*
 * Persists MediaIndex entries keyed by media ID: read one, all, or all of a class; save with
 * class, storage type and URI; remove. It also hands out per-ID lock objects; DefaultMediaService
 * waits on a non-null one before saving or removing.
 */
package pl.torvitec.media.internal.services;

import android.net.Uri;

import java.io.IOException;
import java.util.Collection;

import pl.torvitec.media.enumerations.MediaStorageType;
import pl.torvitec.media.internal.index.MediaIndex;

/**
 * This is an interface for Index Stores, which hold {@link MediaIndex media index} entries.
 */
public interface MediaIndexStore {

    void initialize();

    MediaIndex getIndex(String mediaId) throws IOException;

    Collection<MediaIndex> getAllIndexes() throws IOException;

    Collection<MediaIndex> getAllIndexesOfType(Class<?> type) throws IOException;

    boolean saveIndex(String mediaId, Class<?> mediaClass, MediaStorageType mediaStorageType, Uri uri) throws IOException;

    void removeIndex(String mediaId) throws IOException;

    Object getIndexLock(String mediaId);

    Object lockIndex(String mediaId);

    void unlockIndex(String mediaId);
}
