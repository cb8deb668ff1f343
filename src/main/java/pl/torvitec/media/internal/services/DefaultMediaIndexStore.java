/*
 * Keeps media index records in memory, keyed by id, and mirrors them to a JSON array file in the
 * app's files directory. initialize loads that file on a background thread, and getCache,
 * persistAll and persistNew block on the cacheRead monitor until the load ends; after a failed
 * load they throw IOException. saveIndex updates a known record and rewrites the whole file, or
 * creates a record and appends only that entry; removeIndex rewrites the file. A separate per-id
 * lock map lets callers claim one index at a time through lockIndex and unlockIndex.
 */
package pl.torvitec.media.internal.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import pl.torvitec.media.enumerations.MediaStorageType;
import pl.torvitec.media.internal.index.MediaIndex;

public class DefaultMediaIndexStore implements MediaIndexStore
{
    /**
     * Byte that persistNew scans backwards for when it cuts the file before appending.
     */
    public static final int LF = 0x0A;

    /**
     * True once no load is pending; its monitor is also where threads wait for the load to end.
     */
    private final AtomicBoolean cacheRead = new AtomicBoolean(false);
    /**
     * Stays set after a failed load, so every later cache access or write throws instead of
     * working on a partial cache.
     */
    private final AtomicBoolean cacheReadError = new AtomicBoolean(false);

    private final File storage;
    private final Gson gson;

    /**
     * ConcurrentHashMap lets the unsynchronized getters read while the loader thread fills it.
     */
    private final Map<String, MediaIndex> cache = new ConcurrentHashMap<>();
    /**
     * One monitor per claimed id; an id counts as claimed while it has a key here.
     */
    private final Map<String, Object> locks = new ConcurrentHashMap<>();

    public DefaultMediaIndexStore(final Context context, final Gson gson)
    {
        this.storage = new File(context.getFilesDir(), "mediaIndexStore.json");
        this.gson = gson;
    }

    @Override
    public void initialize()
    {
        if (getStorage().exists())
        {
            // A later call (a restored index file) loads it again, so readers wait for that load.
            cacheRead.set(false);
            // Each call gets its own single-thread executor, and shutdown lets the submitted load
            // finish before that thread ends.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                // The loader holds this monitor for the whole read, so a thread that enters it
                // after the load sees cacheRead already true and does not wait.
                synchronized (cacheRead)
                {
                    try
                    {
                        final long before = System.currentTimeMillis();
                        Log.d(getClass().getSimpleName(), "Loading media indexes from JSON file...");
                        MediaIndex[] indexes;
                        try (BufferedReader reader = new BufferedReader(new FileReader(getStorage())))
                        {
                            // Gson gives null for an empty file, hence the null check below; for
                            // duplicate ids the later entry wins.
                            indexes = gson.fromJson(reader, MediaIndex[].class);
                        }

                        if (indexes != null)
                        {
                            for (MediaIndex index : indexes)
                            {
                                cache.put(index.getId(), index);
                            }
                        }

                        final long after = System.currentTimeMillis();
                        Log.d(getClass().getSimpleName(), "Media indexes successfully loaded from file within " +
                                (after - before) + "ms");
                    }
                    catch (FileNotFoundException ignored)
                    {}
                    catch (Exception e)
                    {
                        Log.e(getClass().getSimpleName(), "Media indexes cannot be read from file", e);
                        cacheReadError.set(true);
                    }
                    finally
                    {
                        // Set and notified even after an error, so waiters wake and then throw on
                        // cacheReadError instead of blocking.
                        cacheRead.set(true);
                        cacheRead.notifyAll();
                    }
                }
            });
            executor.shutdown();
        }
        else
        {
            // With no file there is nothing to load, and the cache starts empty.
            cacheRead.set(true);
        }
    }

    @Override
    public Object lockIndex(final String id)
    {
        // putIfAbsent is atomic, so when two threads claim the same id, one gets the new monitor
        // and the other gets null.
        Object lock = new Object();
        if (locks.putIfAbsent(id, lock) == null)
        {
            return lock;
        }

        return null;
    }

    @Override
    public void unlockIndex(final String id)
    {
        // notifyAll needs the caller to hold this monitor, as migrateSingleIndex does; removing
        // the id afterwards lets it be claimed again.
        Object lock = locks.get(id);
        if (lock != null)
            lock.notifyAll();
        locks.remove(id);
    }

    @Override
    public Object getIndexLock(final String id)
    {
        // Null when the id is not currently claimed.
        return locks.get(id);
    }

    /**
     * Synchronized on the store so saves, removals and file writes do not interleave; returns true
     * only when a new record was created, and only new records get a creation date.
     */
    @Override
    public synchronized boolean saveIndex(String id, Class<?> mediaType, MediaStorageType storageLocation, Uri uri)
            throws IOException
    {
        MediaIndex index;

        final boolean indexExists = getCache().containsKey(id);
        if (indexExists)
        {
            index = getCache().get(id);
        }
        else
        {
            index = new MediaIndex();
            index.setCreationDate(new Date());
        }

        if (index != null)
        {
            index.setId(id);
            index.setType(mediaType);
            index.setLocation(storageLocation);
            index.setUri(uri);
        }

        getCache().put(id, index);

        // A changed record's place in the file is unknown, so the whole file is rewritten; a new
        // record is simply appended.
        if (indexExists)
            persistAll();
        else
            persistNew(index);

        return !indexExists;
    }

    @Override
    public Collection<MediaIndex> getAllIndexes() throws IOException
    {
        // Returns the live map view, so later saves and removals show through it.
        return getCache().values();
    }

    @Override
    public Collection<MediaIndex> getAllIndexesOfType(Class<?> mediaType)
            throws IOException
    {
        // Compares classes by identity, so indexes of a subclass of mediaType are not included.
        return getCache().values().stream().filter(i -> i.getType() == mediaType).collect(Collectors.toList());
    }

    @Override
    public MediaIndex getIndex(String indexId) throws IOException
    {
        return getCache().get(indexId);
    }

    @Override
    public synchronized void removeIndex(String indexId) throws IOException
    {
        // An unknown id writes nothing.
        if (getCache().containsKey(indexId))
        {
            getCache().remove(indexId);
            persistAll();
        }
    }

    protected synchronized void persistAll() throws IOException
    {
        if (cacheReadError.get())
        {
            throw new IOException("Media index file cannot be read - see logs");
        }

        if (cacheRead.get())
        {
            final String json = gson.toJson(getCache().values());

            if (!getStorage().exists())
            {
                getStorage().createNewFile();
            }

            // Without append mode the stream truncates, so the file ends up holding exactly the
            // current cache as one JSON array.
            try (OutputStream os = new FileOutputStream(getStorage()))
            {
                os.write(json.getBytes());
                os.flush();
            }
        }
        else
        {
            // After the wait, the recursive call takes the write branch, or throws if the load
            // failed.
            synchronized (cacheRead)
            {
                try
                {
                    // The load may have ended while this thread waited for the monitor.
                    if (!cacheRead.get())
                        cacheRead.wait();
                    persistAll();
                }
                catch (InterruptedException e)
                {
                    throw new IOException("File is not ready for persistence", e);
                }
            }
        }
    }

    protected synchronized void persistNew(final MediaIndex index) throws IOException
    {
        if (cacheReadError.get())
        {
            throw new IOException("Media index file cannot be read - see logs");
        }

        if (cacheRead.get())
        {
            final String json = gson.toJson(index);

            if (!getStorage().exists())
            {
                // The cache already holds the new index, so a full write covers it.
                getStorage().createNewFile();
                persistAll();
                return;
            }

            // Cut the file back to its last line break and append the new entry before a closing bracket
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(getStorage(), "rw"))
            {
                // Position of the last byte.
                long length = randomAccessFile.length() - 1;

                randomAccessFile.seek(0);
                // A file under three bytes or not starting with '[' is rewritten in full instead
                // of patched.
                if (length < 2 || randomAccessFile.readByte() != '[')
                {
                    persistAll();
                    return;
                }

                // Walks back from the byte before the last and stops at the first line feed or at
                // position 0; for a file ending in "}\n]" it stops on the "\n", and setLength
                // drops "\n]".
                do
                {
                    length -= 1;
                    randomAccessFile.seek(length);
                }
                while (randomAccessFile.readByte() != LF && length > 0);

                randomAccessFile.setLength(length);
            }

            // Append mode adds ",\n", the new entry and "\n]" after the cut, leaving the array
            // closed again.
            try (OutputStream os = new FileOutputStream(getStorage(), true))
            {
                os.write(",\n".getBytes());
                os.write(json.getBytes());
                os.write("\n]".getBytes());
                os.flush();
            }
        }
        else
        {
            synchronized (cacheRead)
            {
                try
                {
                    if (!cacheRead.get())
                        cacheRead.wait();
                    persistNew(index);
                }
                catch (InterruptedException e)
                {
                    throw new IOException("File is not ready for persistence", e);
                }
            }
        }
    }

    /**
     * Recurses after waiting so the flag and error checks are run again once the load has ended.
     */
    protected Map<String, MediaIndex> getCache() throws IOException
    {
        if (cacheReadError.get())
        {
            throw new IOException("Media index file cannot be read - see logs");
        }

        if (cacheRead.get())
        {
            return cache;
        }
        else
        {
            synchronized (cacheRead)
            {
                try
                {
                    if (!cacheRead.get())
                        cacheRead.wait();
                    return getCache();
                }
                catch (InterruptedException e)
                {
                    throw new IOException("Media index cache cannot be read", e);
                }
            }
        }
    }

    protected File getStorage()
    {
        return storage;
    }
}
