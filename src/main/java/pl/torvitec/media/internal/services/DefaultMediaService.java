/*
 * Saves, loads, moves and deletes media objects in app-private storage or in shared storage.
 * App-private storage means the internal files directory or the app-specific external directory.
 * Shared storage means a MediaStore insert on API 29+ or a public directory on older versions.
 * Most operations read the MediaIndex entry for a media ID from the MediaIndexStore and resolve a
 * MediaStrategy for the media class. They then check the storage state, find or create a URI, hand
 * reading, writing, copying or deleting to the strategy, and finally update the index. Save and
 * remove first wait on the store's per-ID lock object whenever one is returned.
 */
package pl.torvitec.media.internal.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.utils.AndroidUtils;
import pl.torvitec.media.enumerations.MediaStorageType;
import pl.torvitec.media.exceptions.InvalidMethodCallException;
import pl.torvitec.media.exceptions.MediaStorageUnavailableException;
import pl.torvitec.media.internal.index.MediaIndex;
import pl.torvitec.media.services.MediaService;
import pl.torvitec.media.strategies.MediaStrategy;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Intent.ACTION_CREATE_DOCUMENT;
import static android.os.Build.VERSION.SDK_INT;
import static java.util.Arrays.asList;
import static java.util.UUID.randomUUID;
import static pl.torvitec.media.enumerations.MediaStorageType.EXTERNAL;
import static pl.torvitec.media.enumerations.MediaStorageType.INTERNAL;
import static pl.torvitec.media.enumerations.MediaStorageType.SHARED;
import static pl.torvitec.media.services.MediaService.MediaStorageState.AVAILABLE;
import static pl.torvitec.media.services.MediaService.MediaStorageState.MISSING_PERMISSIONS;
import static pl.torvitec.media.services.MediaService.MediaStorageState.UNAVAILABLE;

/**
 * This is default implementation of {@link MediaService media service}.
 */
public class DefaultMediaService implements MediaService {

    /**
     * Reverse of the registration order, so the last registered strategy that supports a type
     * wins. For example, with [A, B] where both support a class, B is chosen.
     */
    private final List<MediaStrategy> mediaStrategiesReversed;
    /**
     * Caches only successful lookups. A type with no strategy is searched again on every call and
     * throws each time.
     */
    private final Map<Class<?>, MediaStrategy> foundStrategiesCache = new ConcurrentHashMap<>();

    private final MediaIndexStore mediaIndexStore;
    private final Context context;
    private final Configuration configuration;

    /**
     * Read once in the constructor and consulted only by getMedia; getMediaUri runs its fallback
     * checks regardless of this flag.
     */
    private final boolean useFallbackLocations;

    public DefaultMediaService(List<MediaStrategy> strategies, MediaIndexStore mediaIndexStore, Context context, Configuration configuration) {
        this.mediaIndexStore = mediaIndexStore;
        this.context = context;
        this.configuration = configuration;

        useFallbackLocations = configuration.getBoolean("lookForMediaInFallbackLocations", false);

        // The copy is reversed, so the caller's list keeps its order.
        mediaStrategiesReversed = new LinkedList<>(strategies);
        Collections.reverse(mediaStrategiesReversed);
    }

    @Override
    public MediaStorageType getMediaStorageType() {
        // Read from configuration on every call rather than cached, defaulting to INTERNAL.
        // valueOf throws IllegalArgumentException for a name that matches no constant.
        MediaStorageType mediaStorageType = MediaStorageType.valueOf(configuration.getString("mediaStorageType", MediaStorageType.INTERNAL.name()));
        // Only these three types pass; any other constant of the enum reaches the throw below.
        if(asList(MediaStorageType.INTERNAL, MediaStorageType.EXTERNAL, MediaStorageType.SHARED).contains(mediaStorageType)) {
            return mediaStorageType;
        }
        throw new IllegalArgumentException("Media storage type " + mediaStorageType.name() + " is not supported by " + getClass().getSimpleName());
    }

    /**
     * Returns false when the indexed media can be opened. Otherwise it returns true only under
     * SHARED storage when the strategy says the user must pick a location. A failed index read is
     * handled the same way as a missing entry. mediaObject must be non-null whenever that SHARED
     * check is reached.
     */
    @Override
    public <T> boolean requiresUserInteraction(T mediaObject, final String mediaId) {
        try {
            if (mediaId != null) {
                final MediaIndex index = mediaIndexStore.getIndex(mediaId);
                if (index != null && isExisting(index.getUri(), index.getLocation())) {
                    // We have an entry for media ID and we can access it, so there is no user interaction needed
                    return false;
                }
            }

            // No index entry or we can't access media at the given URI
            // If SHARED storage type is used (for an entry or the next usage), we might need to ask user for the directory
            if (getMediaStorageType() == SHARED) {
                return getMediaStrategy(mediaObject.getClass()).shouldAskForLocation(mediaObject);
            }
        } catch (IOException e) {
            if (getMediaStorageType() == SHARED) {
                return getMediaStrategy(mediaObject.getClass()).shouldAskForLocation(mediaObject);
            }
        }

        return false;
    }

    /**
     * Tries the indexed URI first; with fallbacks enabled, it then tries a generated URI in the
     * indexed storage type and one in the configured type. It returns null if none can be opened.
     * It throws MediaStorageUnavailableException when the indexed storage type is not available.
     */
    @Override
    public <T> T getMedia(String mediaId) throws IOException {
        final MediaIndex index = getMediaIndexStore().getIndex(mediaId);
        if (index != null) {
            // If not OK, throw an Exception
            checkStorageState(index);

            final MediaStrategy strategy = getMediaStrategy(index.getType());
            final Uri originalUri = index.getUri();
            if (isExisting(originalUri, index.getLocation())) {
                // Index points to a file and we can access it
                return strategy.getMedia(originalUri);
            } else if (useFallbackLocations) {
                // Index points to an inaccessible file
                final Uri indexBasedPrivateLocation = generateMediaUri(index.getType(), mediaId, index.getLocation());
                if (isExisting(indexBasedPrivateLocation, index.getLocation())) {
                    // Index points to a file and we can access it
                    return strategy.getMedia(indexBasedPrivateLocation);
                }
                // Some problems with index, trying default location instead
                final Uri configuredLocation = generateMediaUri(index.getType(), mediaId, getMediaStorageType());
                // The configured type can differ from the indexed location if the configuration
                // changed after the entry was saved.
                if (isExisting(configuredLocation, getMediaStorageType())) {
                    // Index points to a file and we can access it
                    return strategy.getMedia(configuredLocation);
                }
            }
        }
        return null;
    }


    /**
     * The random UUID becomes the media ID and is returned so the caller can load the media later.
     */
    @Override
    public <T> String saveMedia(T mediaObject) throws IOException {
        final String mediaId = randomUUID().toString();
        saveMedia(mediaObject, mediaId);
        return mediaId;
    }


    @Override
    public <T> void saveMedia(T mediaObject, String mediaId) throws IOException {
        // The strategy is resolved before any waiting, so an unsupported class fails at once with
        // IllegalArgumentException.
        final Class<?> mediaType = mediaObject.getClass();
        final MediaStrategy strategy = getMediaStrategy(mediaType);

        // A non-null lock means this thread blocks until another thread notifies that object. On
        // interrupt the flag is restored and the save goes ahead.
        final Object monitor = mediaIndexStore.getIndexLock(mediaId);
        if (monitor != null) {
            synchronized (monitor) {
                try {
                    monitor.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        final MediaIndex index = getMediaIndexStore().getIndex(mediaId);
        // True when there is no entry or the indexed URI cannot be opened. It decides whether
        // IS_PENDING is cleared and which storage type is recorded.
        final boolean newEntry = index == null || !isExisting(index.getUri(), index.getLocation());

        // Reuses a reachable indexed URI, otherwise creates a file in the configured storage. For
        // SHARED storage this can throw InvalidMethodCallException when the strategy needs a
        // user-chosen location.
        final Uri mediaUri = getOrCreateMediaFile(mediaObject, mediaId);
        if (mediaUri == null) {
            throw new IOException("URI generation failed. Cannot save a media " + mediaId);
        }
        strategy.saveMedia(mediaObject, mediaUri);

        // If image was saved in shared storage and we are using Android Q/API 29 (or newer),
        // we might want to update IS_PENDING flag for media entry
        if (newEntry && getMediaStorageType() == SHARED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // createMediaFile inserts new MediaStore rows with IS_PENDING set to 1. Setting it
            // back to 0 after writing makes the item visible to other apps.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(mediaUri, values, null, null);
        }

        // Not updating index after save if not needed
        if (newEntry || mediaType != index.getType()) {
            // newEntry false implies index is non-null, so index.getType() is safe here. An
            // existing entry keeps its recorded location even if the configured type has since
            // changed.
            getMediaIndexStore().saveIndex(mediaId, mediaType, newEntry ? getMediaStorageType() : index.getLocation(), mediaUri);
        }
    }


    /**
     * Completes the flow started by getCreateNewFileIntent, writing to the document URI the user
     * picked. Taking a persistable permission keeps the URI usable after the app restarts. The
     * index records the configured storage type.
     */
    @Override
    public <T> void saveMedia(T mediaObject, String mediaId, Intent resultOfExternalActivity) throws IOException {
        final Class<?> mediaType = mediaObject.getClass();
        final MediaStrategy strategy = getMediaStrategy(mediaType);

        if (resultOfExternalActivity.getData() == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }

        final Uri uri = resultOfExternalActivity.getData();
        // Keeps only the read and write grant bits of the returned flags; any other flag bits are
        // dropped.
        final int takeFlags = resultOfExternalActivity.getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.getContentResolver().takePersistableUriPermission(uri, takeFlags);

        strategy.saveMedia(mediaObject, uri);
        getMediaIndexStore().saveIndex(mediaId, mediaType, getMediaStorageType(), uri);
    }


    /**
     * Writes the media without adding or changing an index entry and returns the URI used. An
     * existing reachable indexed URI for the same ID is reused. On SHARED with API 29+ the pending
     * flag is cleared every time.
     */
    @Override
    public <T> Uri saveDetachedMedia(T mediaObject, String mediaId) throws IOException {
        final Uri mediaUri = getOrCreateMediaFile(mediaObject, mediaId);
        if (mediaUri == null) {
            throw new IOException("URI generation failed. Cannot save a media " + mediaId);
        }
        saveDetachedMedia(mediaObject, mediaId, mediaUri);

        // If image was saved in shared storage and we are using Android Q/API 29 (or newer),
        // we might want to update IS_PENDING flag for media entry
        if (getMediaStorageType() == SHARED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(mediaUri, values, null, null);
        }

        return mediaUri;
    }


    /**
     * Only writes through the strategy: no index update and no IS_PENDING handling.
     */
    @Override
    public <T> void saveDetachedMedia(T mediaObject, String mediaId, Uri mediaUri) throws IOException{
        final Class<?> mediaType = mediaObject.getClass();
        final MediaStrategy strategy = getMediaStrategy(mediaType);
        strategy.saveMedia(mediaObject, mediaUri);
    }


    /**
     * Does nothing when there is no entry. If the indexed URI cannot be opened, the file is not
     * deleted and the index entry stays.
     */
    @Override
    public void removeMedia(String mediaId) throws IOException {
        final MediaIndex index = getMediaIndexStore().getIndex(mediaId);
        if (index != null) {
            // If not OK, throw an Exception
            checkStorageState(index);

            final MediaStrategy strategy = getMediaStrategy(index.getType());
            // The index was read before this wait, so the entry checked below is the one seen
            // before blocking.
            final Object monitor = mediaIndexStore.getIndexLock(mediaId);
            if (monitor != null) {
                synchronized (monitor) {
                    try {
                        monitor.wait();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            final Uri uri = index.getUri();
            if (isExisting(uri, index.getLocation())) {
                strategy.removeMedia(uri);
                getMediaIndexStore().removeIndex(mediaId);
            }
        }
    }


    /**
     * Returns false when there is no entry, the media is already in the destination, or no URI
     * resolves. For SHARED it also returns false when the object cannot be read or file creation
     * gives null. The steps run copy, then index update, then deletion of the original. A failing
     * copy therefore leaves the original and its index entry untouched.
     */
    @Override
    public boolean moveMedia(String mediaId, MediaStorageType destinationStorageType) throws IOException {
        final MediaIndex index = getMediaIndexStore().getIndex(mediaId);
        if (index != null && index.getLocation() != destinationStorageType) {
            final MediaStrategy strategy = getMediaStrategy(index.getType());
            // Uses the full fallback lookup and throws if the source storage is unavailable.
            final Uri originalUri = getMediaUri(mediaId);

            if (originalUri != null) {
                if (destinationStorageType == SHARED) {
                    // The object is loaded because createMediaFile needs it for its class, the
                    // location question and the extra MediaStore columns.
                    final Object mediaObject = strategy.getMedia(originalUri);
                    if (mediaObject != null) {
                        final Uri newUri = createMediaFile(mediaObject, mediaId, destinationStorageType);

                        if (newUri != null) {
                            strategy.copyMedia(originalUri, newUri);

                            // If image was saved in shared storage and we are using Android Q/API 29 (or newer),
                            // we might want to update IS_PENDING flag for media entry
                            if (SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                context.getContentResolver().update(newUri, values, null, null);
                            }

                            mediaIndexStore.saveIndex(mediaId, index.getType(), destinationStorageType, newUri);
                            strategy.removeMedia(originalUri);
                            return true;
                        }
                    }
                } else {
                    // This checks the state of the destination storage type.
                    final MediaStorageState newStorageState = getMediaStorageState(destinationStorageType);
                    // INTERNAL always reports AVAILABLE, so in practice only an unavailable or
                    // unmounted EXTERNAL destination stops here.
                    if (newStorageState != AVAILABLE) {
                        throw new IOException("Media storage is " + newStorageState.name().toLowerCase());
                    }

                    // The target file and its parent directories are created before copying, so
                    // the strategy writes into an existing file.
                    final Uri newUri = generatePrivateMediaUri(index.getType(), mediaId, destinationStorageType);
                    final File file = new File(newUri.getPath());
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }

                    strategy.copyMedia(originalUri, newUri);
                    mediaIndexStore.saveIndex(mediaId, index.getType(), destinationStorageType, newUri);
                    strategy.removeMedia(originalUri);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a create-document intent titled with the strategy's file name and MIME type. Its
     * result is meant for saveMedia(mediaObject, mediaId, intent). The initial location extra is
     * only supported from API 26.
     */
    @Override
    public <T> Intent getCreateNewFileIntent(T mediaObject, String mediaId) {
        final Class<?> mediaType = mediaObject.getClass();
        final MediaStrategy strategy = getMediaStrategy(mediaType);

        Intent intent = new Intent(ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(strategy.getMimeType(mediaType));
        intent.putExtra(Intent.EXTRA_TITLE, strategy.getFileName(mediaId, mediaType));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, strategy.getSharedStorageUri());
        }

        return intent;
    }


    /**
     * Uses the same three-step search as getMedia, but always, and the fallback URIs are private
     * paths even for a SHARED entry. For example, a SHARED location is not INTERNAL, so
     * getPrivateMediaDir maps it to the app-specific external directory.
     */
    @Override
    public Uri getMediaUri(String mediaId) throws IOException {
        final MediaIndex index = getMediaIndexStore().getIndex(mediaId);
        if (index != null) {
            // If not OK, throw an Exception
            checkStorageState(index);

            final Uri originalUri = index.getUri();
            if (isExisting(originalUri, index.getLocation())) {
                // Index points to a file and we can access it
                return originalUri;
            }
            Uri indexBasedPrivateLocation = generatePrivateMediaUri(index.getType(), mediaId, index.getLocation());
            if (isExisting(indexBasedPrivateLocation, index.getLocation())) {
                // Index points to a file and we can access it
                return indexBasedPrivateLocation;
            }
            Uri configuredLocation = generatePrivateMediaUri(index.getType(), mediaId);
            if (isExisting(configuredLocation, getMediaStorageType())) {
                // Media found in the currently configured location
                return configuredLocation;
            }
        }

        return null;
    }

    /**
     * SHARED returns the strategy's collection URI; INTERNAL and EXTERNAL return a file URI of the
     * private media directory.
     */
    @Override
    public Uri getMediaDirUri(Class<?> mediaType) {
        if (getMediaStorageType() == SHARED) {
            return getMediaStrategy(mediaType).getSharedStorageUri();
        }
        return Uri.fromFile(getPrivateMediaDir(mediaType, getMediaStorageType()));
    }

    @Override
    public MediaStorageState getMediaStorageState() {
        return getMediaStorageState(getMediaStorageType());
    }

    /**
     * INTERNAL is always AVAILABLE; anything else needs mounted external storage. On top of that,
     * SHARED on API 28 or lower needs both read and write storage permissions. For example, SHARED
     * on API 28 without the read permission gives MISSING_PERMISSIONS, while the same case on API
     * 29 gives AVAILABLE.
     */
    protected MediaStorageState getMediaStorageState(MediaStorageType mediaStorageType) {
        if (mediaStorageType == INTERNAL) {
            return AVAILABLE;
        }

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (mediaStorageType == EXTERNAL || SDK_INT > Build.VERSION_CODES.P) {
                // We don't need any permissions to access File for EXTERNAL storage type or when using Android Q/API 29 (or newer)
                return AVAILABLE;
            } else {
                // We are using SHARED storage type with Android P/API 28 (or older)
                if (AndroidUtils.isPermissionGranted(context, WRITE_EXTERNAL_STORAGE) && AndroidUtils.isPermissionGranted(context, READ_EXTERNAL_STORAGE)) {
                    return AVAILABLE;
                } else {
                    return MISSING_PERMISSIONS;
                }
            }
        } else {
            return UNAVAILABLE;
        }
    }

    /**
     * Checks the storage type the entry was saved in, not the currently configured one. The thrown
     * exception carries the state.
     */
    protected void checkStorageState(MediaIndex index) throws IOException {
        final MediaStorageState storageState = getMediaStorageState(index.getLocation());
        if (storageState != AVAILABLE) {
            throw new MediaStorageUnavailableException("Media storage is " + storageState.name().toLowerCase(), storageState);
        }
    }


    /**
     * The storage type argument is not used. A plain file path that exists counts as found;
     * otherwise the URI is opened through the content resolver. Any exception means not found, and
     * a null stream still counts as found. uri must be non-null because getPath is called outside
     * the try.
     */
    public boolean isExisting(final Uri uri, final MediaStorageType mediaStorageType) {
        if (new File(uri.getPath()).exists()) {
            return true;
        }
        // Not a plain file path, so try to open it through the content resolver
        try {
            final InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                inputStream.close();
            }
            return true;
        } catch (final Exception e) {
            return false;
        }
    }


    /**
     * The storage check runs only when the indexed URI can be opened. Otherwise a new file is
     * created in the configured storage, not in the indexed one.
     */
    protected <T> Uri getOrCreateMediaFile(T mediaObject, String mediaId) throws IOException {
        final MediaIndex index = getMediaIndexStore().getIndex(mediaId);
        if (index != null && isExisting(index.getUri(), index.getLocation())) {
            // If not OK, throw an Exception
            checkStorageState(index);

            return index.getUri();
        }
        return createMediaFile(mediaObject, mediaId);
    }

    protected <T> Uri createMediaFile(T mediaObject, String mediaId) throws IOException {
        return createMediaFile(mediaObject, mediaId, getMediaStorageType());
    }

    /**
     * SHARED on API 29+ returns a MediaStore row URI, and older SHARED returns a file URI in a
     * public directory. INTERNAL and EXTERNAL return a file URI in private storage. The SHARED
     * MediaStore insert may return null, and callers treat that as failure.
     */
    private <T> Uri createMediaFile(T mediaObject, String mediaId, MediaStorageType mediaStorageType) throws IOException {
        final Class<?> mediaType = mediaObject.getClass();
        final MediaStrategy strategy = getMediaStrategy(mediaType);
        final MediaStorageState newStorageState = getMediaStorageState(mediaStorageType);

        if (mediaStorageType == SHARED) {
            if (newStorageState != AVAILABLE) {
                throw new IOException("Media storage is " + newStorageState.name().toLowerCase());
            }
            // Such media can only be saved through getCreateNewFileIntent followed by a save that
            // takes the resulting URI.
            if (strategy.shouldAskForLocation(mediaObject)) {
                // SHARED storage doesn't allow us to create a File without user interaction,
                // so we can throw an Exception and a pair of methods getCreateNewFileIntent and saveDetachedMedia should be used
                throw new InvalidMethodCallException("File location for this media type (" + mediaType.getSimpleName() + ") has to be selected by the user");
            }

            final String sharedStorageRelativePath = strategy.getSharedStorageRelativePath();
            final String fileName = strategy.getFileName(mediaId, mediaType);

            // The row is inserted as pending; callers clear IS_PENDING once the strategy has
            // written the data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final Uri mediaCollectionUri = strategy.getSharedStorageUri();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, mediaId);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, strategy.getMimeType(mediaType));
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                if (sharedStorageRelativePath != null) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, sharedStorageRelativePath);
                }

                // Let strategy add some extra fields before inserting and saving media
                strategy.populateExtraMediaColumns(values, mediaObject, mediaId);

                return context.getContentResolver().insert(mediaCollectionUri, values);
            } else {
                // Before API 29 the file goes straight into the public directory for the
                // strategy's storage type. That access depends on the permissions checked above.
                final File folder;
                if (strategy.getSharedStorageRelativePath() != null) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(strategy.getStorageType()), strategy.getSharedStorageRelativePath());
                } else {
                    folder = Environment.getExternalStoragePublicDirectory(strategy.getStorageType());
                }

                // An existing file with this name is reused as is.
                File photo = new File(folder, fileName);
                if (!photo.exists()) {
                    folder.mkdirs();
                    photo.createNewFile();
                }

                return Uri.fromFile(photo);
            }
        } else {
            // We are using INTERNAL or EXTERNAL storage type and path is private
            if (mediaStorageType != INTERNAL && newStorageState != AVAILABLE) {
                // INTERNAL is excluded because its state is always AVAILABLE.
                throw new IOException("Media storage is " + newStorageState.name().toLowerCase());
            }

            final Uri newUri = generatePrivateMediaUri(mediaType, mediaId, mediaStorageType);
            final File file = new File(newUri.getPath());

            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            return newUri;
        }
    }


    /**
     * For SHARED the URI is the strategy's collection URI with the relative path and file name
     * appended as segments. It is not a row URI returned by an insert.
     */
    protected Uri generateMediaUri(Class<?> mediaType, String mediaId, MediaStorageType mediaStorageType) {
        if (mediaStorageType == SHARED) {
            final MediaStrategy strategy = getMediaStrategy(mediaType);
            final String sharedStorageRelativePath = strategy.getSharedStorageRelativePath();

            final Uri.Builder uriBuilder = strategy.getSharedStorageUri().buildUpon();

            if (sharedStorageRelativePath != null) {
                uriBuilder.appendPath(sharedStorageRelativePath);
            }
            uriBuilder.appendPath(strategy.getFileName(mediaId, mediaType));

            return uriBuilder.build();
        } else {
            return generatePrivateMediaUri(mediaType, mediaId, mediaStorageType);
        }
    }

    protected Uri generatePrivateMediaUri(Class<?> mediaType, String mediaId) {
        return generatePrivateMediaUri(mediaType, mediaId, getMediaStorageType());
    }

    protected Uri generatePrivateMediaUri(Class<?> mediaType, String mediaId, MediaStorageType mediaStorageType) {
        final File mediaDir = getPrivateMediaDir(mediaType, mediaStorageType);
        final MediaStrategy strategy = getMediaStrategy(mediaType);
        return Uri.fromFile(new File(mediaDir, strategy.getFileName(mediaId, mediaType)));
    }

    /**
     * INTERNAL gives filesDir/media/<private storage name>. Every other type gives the
     * app-specific external directory for the strategy's storage type plus media/<private storage
     * name>.
     */
    protected File getPrivateMediaDir(Class<?> mediaType, MediaStorageType mediaStorageType) {
        final MediaStrategy strategy = getMediaStrategy(mediaType);

        return mediaStorageType == INTERNAL ?
                new File(context.getFilesDir(),
                        "media/" + strategy.getPrivateStorageName()) :
                new File(context.getExternalFilesDir(strategy.getStorageType()),
                        "media/" + strategy.getPrivateStorageName());
    }


    /**
     * A cache miss scans the reversed list and caches the first strategy whose canSupport accepts
     * the exact class. It throws IllegalArgumentException when none does.
     */
    protected MediaStrategy getMediaStrategy(Class<?> mediaType) {
        MediaStrategy mediaStrategy = foundStrategiesCache.get(mediaType);
        if (mediaStrategy == null) {
            for (MediaStrategy strategy : mediaStrategiesReversed) {
                if (strategy.canSupport(mediaType)) {
                    foundStrategiesCache.put(mediaType, strategy);
                    mediaStrategy = strategy;
                    break;
                }
            }
        }

        if(mediaStrategy != null) {
            return mediaStrategy;
        }
        throw new IllegalArgumentException("Media type " + mediaType.getSimpleName() + " is not supported!");
    }


    protected List<MediaStrategy> getMediaStrategiesReversed() {
        return mediaStrategiesReversed;
    }

    protected MediaIndexStore getMediaIndexStore() {
        return mediaIndexStore;
    }

}
