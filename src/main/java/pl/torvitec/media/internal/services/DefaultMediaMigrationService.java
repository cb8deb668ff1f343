/*
 * Moves every media index whose recorded location differs from the media service's current storage
 * type. triggerMigrationNow resets the counters and queues, then runs a coordinator task on the
 * given executor that fills the queue, submits one worker per core to drain it, polls every 100 ms
 * until the queue is empty and no worker is counted, then retries skipped items once on its own
 * thread. Status goes from PENDING to RUNNING and ends as SUCCESS, ERRORS or FAILURE, and progress
 * is derived from the total minus what is still queued. Each item is claimed through the index
 * store's lockIndex and skipped if another holder has it.
 */
package pl.torvitec.media.internal.services;

import android.util.Log;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import pl.torvitec.core.utils.Utilities;
import pl.torvitec.media.enumerations.MediaStorageType;
import pl.torvitec.media.internal.index.MediaIndex;
import pl.torvitec.media.services.MediaService;

public class DefaultMediaMigrationService implements MediaMigrationService
{
    private static final String TAG = "DefaultMediaMigrationService";

    /**
     * Volatile so pollers on other threads see the latest status; null before the first trigger.
     */
    protected volatile MigrationStatus status = null;

    /**
     * Workers add one when they start and take one off when the queue runs dry; the coordinator
     * waits for zero.
     */
    protected AtomicInteger workingThreads = new AtomicInteger(0);

    /**
     * Null until the first trigger, which makes getMigrationProgress return null; each trigger
     * replaces it.
     */
    protected AtomicLong totalIndexesToMigrate = null;
    /**
     * Items whose move returned false, threw, or whose id was already claimed.
     */
    protected Queue<MediaIndex> skippedMediaIndexes = new ConcurrentLinkedQueue<>();
    protected Queue<MediaIndex> indexesToMigrate = new ConcurrentLinkedQueue<>();

    private ExecutorService executorService;
    private MediaIndexStore mediaIndexStore;
    private MediaService mediaService;

    public DefaultMediaMigrationService(MediaIndexStore mediaIndexStore, MediaService mediaService,
                                        ExecutorService executorService)
    {
        this.executorService = executorService;
        this.mediaIndexStore = mediaIndexStore;
        this.mediaService = mediaService;
    }

    @Override
    public void triggerMigrationNow()
    {
        // Set before the task runs, so status reads PENDING as soon as this method returns.
        status = MigrationStatus.PENDING;
        totalIndexesToMigrate = new AtomicLong(0);
        skippedMediaIndexes.clear();
        indexesToMigrate.clear();

        executorService.execute(() ->
        {
            try
            {
                Collection<MediaIndex> allIndexes = mediaIndexStore.getAllIndexes();
                MediaStorageType targetStorageType = mediaService.getMediaStorageType();

                // Only indexes not already at the target are queued and counted in the total.
                for (MediaIndex index : allIndexes)
                {
                    if (index.getLocation() != targetStorageType)
                    {
                        indexesToMigrate.add(index);
                        totalIndexesToMigrate.incrementAndGet();
                    }
                }

                status = MigrationStatus.RUNNING;

                // All workers poll the same concurrent queue, so each index is taken by one worker
                // only.
                for (int i = 0; i < Utilities.getNumberOfCores(); i++)
                {
                    executorService.submit(() ->
                    {
                        workingThreads.getAndIncrement();

                        MediaIndex index = indexesToMigrate.poll();
                        while (index != null)
                        {
                            migrateSingleIndex(targetStorageType, index);
                            index = indexesToMigrate.poll();
                        }

                        workingThreads.getAndDecrement();
                    });
                }

                // Checking the queue size too keeps the loop going while queued work exists but no
                // worker has incremented the counter yet.
                while (indexesToMigrate.size() > 0 || workingThreads.get() > 0)
                {
                    Thread.sleep(100);
                }

                if (skippedMediaIndexes.size() > 0)
                {
                    Log.d(TAG, "Retrying skipped media file migration...");

                    // Skipped items are moved into the queue first, so ones that fail again land
                    // back in skippedMediaIndexes and are not retried within this pass.
                    MediaIndex index = skippedMediaIndexes.poll();
                    while (index != null)
                    {
                        indexesToMigrate.add(index);
                        index = skippedMediaIndexes.poll();
                    }

                    index = indexesToMigrate.poll();
                    while (index != null)
                    {
                        migrateSingleIndex(targetStorageType, index);
                        index = indexesToMigrate.poll();
                    }
                }

                // Anything still skipped after the single retry ends as ERRORS.
                if (skippedMediaIndexes.size() > 0)
                {
                    status = MigrationStatus.ERRORS;
                    Log.d(TAG, "Media migration finished with errors [" +
                            skippedMediaIndexes.size() + " skipped media files] - see logs");
                }
                else
                {
                    status = MigrationStatus.SUCCESS;
                    Log.d(TAG, "Media migration successfully finished");
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Error during media migration occurred... ", e);
                // Any exception while reading indexes, asking for the storage type or sleeping
                // ends the run as FAILURE.
                status = MigrationStatus.FAILURE;
            }
        });
    }

    private void migrateSingleIndex(MediaStorageType targetStorageType, MediaIndex index)
    {
        // Null means another holder has this id claimed.
        Object indexLock = mediaIndexStore.lockIndex(index.getId());

        if (indexLock != null)
        {
            synchronized (indexLock)
            {
                Log.d(TAG, "Migrating media " + getCurrentMediaIndex() + " of " +
                        totalIndexesToMigrate.get() + " [id: " + index.getId() + "]...");

                try
                {
                    if (!mediaService.moveMedia(index.getId(), targetStorageType))
                    {
                        skippedMediaIndexes.add(index);
                        Log.d(TAG, "Media [id: " + index.getId() + "] skipped");
                    }
                }
                catch (Exception e)
                {
                    skippedMediaIndexes.add(index);
                    Log.d(TAG, "Media [id: " + index.getId() + "] skipped due to error", e);
                }
                finally
                {
                    // Released while this thread still holds the monitor, which the notifyAll
                    // inside unlockIndex needs.
                    mediaIndexStore.unlockIndex(index.getId());
                    indexLock.notifyAll();
                }
            }
        }
        else
        {
            skippedMediaIndexes.add(index);
            Log.d(TAG, "Media [id: " + index.getId() + "] skipped due to locked index");
        }
    }

    @Override
    public Double getMigrationProgress()
    {
        if (totalIndexesToMigrate != null)
        {
            // Example: a total of 10 with 4 still queued gives 6 / 10 = 0.6; a total of 0 gives 0
            // / 0.0, which is NaN.
            return getCurrentMediaIndex() / (double) totalIndexesToMigrate.get();
        }

        return null;
    }

    @Override
    public MigrationStatus getLastMigrationStatus()
    {
        return status;
    }

    /**
     * Counts items already taken from the queue, including ones still in progress or skipped;
     * requeued retries lower it again until they are taken.
     */
    private long getCurrentMediaIndex()
    {
        // Example: a total of 10 with 4 still queued gives 10 − 4 = 6.
        return totalIndexesToMigrate.get() - indexesToMigrate.size();
    }
}
