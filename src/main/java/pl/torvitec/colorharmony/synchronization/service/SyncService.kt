/*
 * Synchronizes images, then palettes, then collections between local storage and a remote API, as
 * one chained run. syncData checks authorization, the premium subscription, a single-run flag and
 * the server health before it starts. Each phase asks getSyncStatus for a diff, applies deletions,
 * then merges push and pull streams. When a phase completes, it stores the server timestamp and
 * starts the next phase. One shared percentage counter and the last error are reported to
 * registered listeners through callListeners. SyncWorker lets WorkManager start a run by posting
 * syncData to the main thread.
 */
package pl.torvitec.colorharmony.synchronization.service

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.work.Worker
import androidx.work.WorkerParameters
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import pl.torvitec.auth.services.AuthorizationService
import pl.torvitec.billing.services.TorvitecBillingService
import pl.torvitec.colorharmony.SettingsActivity
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.synchronization.api.SynchronizationApi
import pl.torvitec.colorharmony.synchronization.api.SynchronizationApi.HealthStatus
import pl.torvitec.colorharmony.synchronization.dto.StateDto
import pl.torvitec.colorharmony.synchronization.dto.SyncCollectionDto
import pl.torvitec.colorharmony.synchronization.dto.SyncImageDto
import pl.torvitec.colorharmony.synchronization.dto.SyncPaletteDto
import pl.torvitec.colorharmony.synchronization.dto.SyncRequestDto
import pl.torvitec.colorharmony.synchronization.dto.SyncResponseDto
import pl.torvitec.colorharmony.synchronization.dto.SyncStatus
import pl.torvitec.colorharmony.ui.common.activities.BasicImageActivity
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.media.services.MediaService
import retrofit2.HttpException

/**
 * The synchronization service.
 *
 * It synchronizes images, palettes and collections with the synchronization API.
 *
 */
class SyncService(
    private val dataSource: DataSource,
    private val authorizationService: AuthorizationService,
    internal val synchronizationApi: SynchronizationApi,
    private val mediaService: MediaService,
    private val healthStatus: MutableLiveData<HealthStatus>,
    private val torvitecBillingService: TorvitecBillingService
) {

    /**
     * Stored by syncData only once the health check reports "ok". The sync phases, getSyncStatus,
     * image encoding and the CONNECTION_ERROR branch of callListeners dereference it with !!, so
     * they require a run to have reached that point first.
     */
    private var context: Context? = null

    /**
     * Reloaded from the "deviceId" preference at the start of every syncData call, but only when
     * the key exists. If the key is absent, an earlier value is kept rather than reset to null.
     */
    internal var deviceId: String? = null

    /**
     * Subscribes and observes on the main thread because LiveData.value may only be set there. Any
     * failure of the request publishes a synthetic status "disconnected" instead of propagating
     * the error.
     */
    fun updateHealthStatus() {
        synchronizationApi.healthCheck()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                healthStatus.value = it
            }, {
                healthStatus.value = HealthStatus().apply {
                    status = "disconnected"
                }
            })
    }

    /**
     * Overwritten at the end of every callListeners call, so a progress-only update with a null
     * error clears it. registerListener replays it to listeners that join late.
     */
    private var lastError: SyncError? = null

    /**
     * Percentage from 0 to 100. callListeners resets it when given zero or less, adds positive
     * steps capped at 100, and leaves it unchanged for null.
     */
    private val progress = AtomicInteger()

    /**
     * Guards run in a fixed order: listener registration, authorization, cached premium check, the
     * single-run flag, then the health check. Only when all pass does the image phase start. The
     * error paths before the flag is taken report progress 100 with an error and never touch
     * syncInProgress.
     */
    fun syncData(
        context: Context, listener: OnSyncProgressListener?
    ) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The contains check keeps an absent key from overwriting a previously loaded deviceId
        // with null.
        if (sharedPreferences.contains("deviceId")) {
            deviceId = sharedPreferences.getString("deviceId", null)
        }

        // Registering before the guards means this listener also receives the early
        // UNAUTHENTICATED or PREMIUM_MISSING error below.
        listener?.let(::registerListener)

        if (!authorizationService.isAuthorized) {
            callListeners(100, SyncError.UNAUTHENTICATED)
            return
        }

        // Both a missing cached subscription (null) and an inactive one fail this check.
        if (torvitecBillingService.getSubscriptionCached(SettingsActivity.premiumSku)?.isActive != true) {
            callListeners(100, SyncError.PREMIUM_MISSING)
            return
        }

        // The compareAndSet admits one run at a time. A concurrent caller returns silently,
        // without a listener callback, and only gets progress through its registration.
        synchronized(syncInProgress) {
            if (!syncInProgress.compareAndSet(false, true)) {
                return
            }
            Log.d(TAG, "Starting synchronization on the thread [id ${Thread.currentThread().id}] using SyncService instance [${this.hashCode()}]")
        }
        // The filter both publishes the health result and decides whether the run continues. A
        // false result ends the Maybe without calling either subscribe callback, so each rejecting
        // branch must clear syncInProgress itself.
        synchronizationApi.healthCheck()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                healthStatus.value = it
                if (it.status == "ok") {
                    // Set before anything else on the healthy path, because every later step reads
                    // the context with !!.
                    this.context = context
                    if (sharedPreferences.getBoolean("sync_disabled_manually", false)) {
                        Log.d(TAG, "sync disabled manually")
                        syncInProgress.set(false)
                        callListeners(100, SyncError.DISABLED_MANUALLY)
                        false
                    } else {
                        if (authorizationService.isAuthorized) {
                            // callListeners(0, null) hits the "zero or less" branch. It resets
                            // progress to 0, sends onProgress(0) and clears lastError.
                            progress.set(0)
                            callListeners(0, null)
                            // Cleared at the start of each run. callListeners sets it back to true
                            // whenever a CONNECTION_ERROR is reported.
                            sharedPreferences.edit().putBoolean("synced_partially", false).apply()
                            true
                        } else {
                            syncInProgress.set(false)
                            callListeners(100, SyncError.AUTHORIZATION_FAILED)
                            false
                        }
                    }
                } else {
                    // An unhealthy status ends the run without notifying listeners. Only the
                    // healthStatus LiveData set above reflects it.
                    syncInProgress.set(false)
                    false
                }
            }.subscribe({ syncImages() }, {
                healthStatus.value = HealthStatus().apply {
                    status = "disconnected"
                }
                syncInProgress.set(false)
                callListeners(100, SyncError.DISCONNECTED)
            })
    }

    /**
     * Set.add returns false for a listener already present, so re-registering replays nothing. A
     * new listener gets the last error if one is stored, otherwise the current progress, but only
     * while a run is active.
     */
    fun registerListener(listener: OnSyncProgressListener) {
        if (listeners.add(listener)) {
            val lastError = lastError
            if (lastError != null) {
                listener.onError(lastError)
            } else if (isSyncInProgress) {
                listener.onProgress(progress.get())
            }
        }
    }

    fun unregisterListener(listener: OnSyncProgressListener) {
        listeners.remove(listener)
    }

    /**
     * Uses the sync status API to check which items should be synchronized.
     *
     * It requires an access token. Internet connection is required.
     *
     * @param timestampPropertyName - shared preferences key for the latest sync time
     * @param localState - returns the list of [StateDto] based on the local data
     * @param stateApi - performs the sync status API request
     */
    private fun getSyncStatus(
        timestampPropertyName: String,
        localState: () -> List<StateDto>?,
        stateApi: (String, SyncRequestDto) -> Single<SyncResponseDto>
    ): Single<SyncResponseDto> {
        // Holds null when the preference is missing, so the request builder can tell a first sync
        // apart from a later one. The Date().time default is never used, because the key's
        // existence is checked first.
        val lastSyncTime = Ref.ObjectRef<Long?>()
        PreferenceManager.getDefaultSharedPreferences(context!!).run {
            if (contains(timestampPropertyName))
                lastSyncTime.element = getLong(timestampPropertyName, Date().time)
        }
        // A fresh token is fetched before every status request. On failure, listeners get
        // AUTHORIZATION_FAILED, and the Single is replaced by one that never emits. The caller's
        // success and error handlers then never run, and that phase stops.
        return authorizationService
            .freshAccessToken
            .doOnError {
                Log.d(TAG, "Error occurred during getting access token", it)
                Log.e(TAG, it.message.toString())
                syncInProgress.set(false)
                callListeners(100, SyncError.AUTHORIZATION_FAILED)
            }
            .onErrorResumeNext { Single.never() }
            .flatMap(SyncStatusRequest(lastSyncTime, this, localState, stateApi))
            .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * First phase. The local state is every image of every palette, flattened into one list. If
     * palettesLiveData has no value yet, the lambda yields null rather than an empty list.
     */
    private fun syncImages() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
        val propertyName = "last_sync_images"
        getSyncStatus(propertyName, {
            dataSource.palettesLiveData.value
                ?.flatMap { it.images }
                ?.map { image ->
                    StateDto().apply {
                        id = image.id
                        createdAt = image.createdAt
                        updatedAt = image.updatedAt
                    }
                }
        }, ImagesStateApi(synchronizationApi))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The 34 points of this phase are split as 9 at the start, up to 25 for deletions
                // and the remainder through ImagesSyncSuccessConsumer. An in-sync result adds all
                // 34 at once.
                Log.d(TAG, "Synchronizing images - ${it.status}")
                if (it.status == SyncStatus.OUT_OF_SYNC) {
                    callListeners(9, null)
                    val stateTimestamp = it.stateTimestamp
                    // This total is at least the deletion count in this branch, so the division
                    // below never divides by zero when deletions exist.
                    val itemsToSync = getItemsToSyncCount(it)
                    it.itemsToDelete?.takeIf(List<UUID>::isNotEmpty)?.also {
                        it.forEach {
                            // Images are deleted only from media storage, under the same
                            // "palettePreview_" key that the push and pull methods use.
                            mediaService.removeMedia("palettePreview_$it")
                            Log.d(TAG, "Removed image $it")
                        }
                        // Integer share of 25 points, for example 2 deletions of 5 items gives
                        // 2*25/5 = 10. With 1 deletion of 30 items the result is 0, which becomes
                        // null, so progress stays put and no onProgress is sent.
                        callListeners((it.size * 25 / itemsToSync).takeIf { it > 0 }, null)
                    }
                    // Only non-empty lists add a stream, so an OUT_OF_SYNC response with deletions
                    // only leaves the list empty. The merge then completes at once and goes
                    // straight to the completion block.
                    val pipeline = mutableListOf<Observable<Any>>()
                    it.newItemsToPush?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pushNewImages(it, stateTimestamp))
                    }
                    it.updatedItemsToPush?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pushUpdatedImages(it, stateTimestamp))
                    }
                    it.newItemsToPull?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pullNewImages(it))
                    }
                    it.updatedItemsToPull?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pullUpdatedImages(it))
                    }

                    // mergeDelayError runs all four directions concurrently and reports an error
                    // only after every stream ends. The completion block runs only when none
                    // failed, so a failure neither saves the timestamp nor starts the palettes
                    // phase.
                    Observable.mergeDelayError(pipeline)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            ImagesSyncSuccessConsumer(this, itemsToSync),
                            ImagesSyncErrorConsumer(this)
                        ) {
                            // The timestamp is saved only after a fully successful phase. A failed
                            // run keeps the older value, so the next status request covers the
                            // same changes again.
                            stateTimestamp?.also {
                                sharedPreferences.edit().putLong(propertyName, it.time).apply()
                            }
                            syncPalettes()
                        }

                } else {
                    it.stateTimestamp?.also {
                        sharedPreferences.edit().putLong(propertyName, it.time).apply()
                    }
                    callListeners(34, null)
                    syncPalettes()
                }
            }, {
                // Failures of the status request free the run flag and report PREMIUM_MISSING for
                // HTTP 403, otherwise CONNECTION_ERROR.
                Log.d(TAG, "Error occurred during getting sync state status for images", it)
                Log.e(TAG, it.message.toString())
                syncInProgress.set(false)
                checkErrorAndNotify(it)
            })
    }

    /**
     * The lookup runs on the main thread where dataSource is read. Bitmap scaling and Base64
     * encoding run on the io scheduler. concatMap then uploads one item at a time, each with its
     * own fresh token. A missing image record or missing media throws, which fails this stream
     * and, through the merge, the whole phase.
     */
    private fun pushNewImages(
        newItemsToPush: List<UUID>,
        stateTimestamp: Date?
    ): Observable<Any> {
        Log.d(TAG, "Pushing ${newItemsToPush.size} new image(s)")
        return Observable.fromIterable(newItemsToPush)
            .map {
                dataSource.getImage(it)?.let { image -> SyncImageDto(image, stateTimestamp) }
                    ?: throw IllegalArgumentException("Image $it does not exist")
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .map {
                // Each image is rescaled to at most MAX_IMAGE_SIZE on both sides before encoding,
                // and the DTO is mutated in place to carry the content.
                val mediaUri = mediaService.getMediaUri("palettePreview_${it.id}")
                    ?: throw IllegalArgumentException("Image data ${it.id} does not exist")
                it.content = BitmapUtils.encodeToBase64(
                    BitmapUtils.getScaledBitmap(context!!, mediaUri, BasicImageActivity.MAX_IMAGE_SIZE, BasicImageActivity.MAX_IMAGE_SIZE, true)
                )
                it
            }
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(NewImageUpload(this, item))
                    .toObservable()
            }
            .map(PushNewImageMapper)
    }

    /**
     * Same steps as pushNewImages, but each item goes through UpdatedImageUpload and
     * PushUpdatedImageMapper.
     */
    private fun pushUpdatedImages(
        updatedItemsToPush: List<UUID>,
        stateTimestamp: Date?
    ): Observable<Any> {
        Log.d(TAG, "Pushing ${updatedItemsToPush.size} updated image(s)")
        return Observable.fromIterable(updatedItemsToPush)
            .map {
                dataSource.getImage(it)?.let { image -> SyncImageDto(image, stateTimestamp) }
                    ?: throw IllegalArgumentException("Image $it does not exist")
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .map {
                val mediaUri = mediaService.getMediaUri("palettePreview_${it.id}")
                    ?: throw IllegalArgumentException("Image data ${it.id} does not exist")
                it.content = BitmapUtils.encodeToBase64(
                    BitmapUtils.getScaledBitmap(context!!, mediaUri, BasicImageActivity.MAX_IMAGE_SIZE, BasicImageActivity.MAX_IMAGE_SIZE, true)
                )
                it
            }
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(UpdatedImageUpload(this, item))
                    .toObservable()
            }
            .map(PushUpdatedImageMapper)
    }

    /**
     * Downloads run sequentially on the io scheduler. Saving the decoded bitmap happens on the
     * main thread. Only the media is stored here, and no image record is written to dataSource.
     */
    private fun pullNewImages(newItemsToPull: List<UUID>): Observable<Any> {
        Log.d(TAG, "Pulling ${newItemsToPull.size} new image(s)")
        return Observable.fromIterable(newItemsToPull)
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(NewImageDownload(this, item))
                    .toObservable()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                mediaService.saveMedia(
                    BitmapUtils.decodeBase64(it.content),
                    "palettePreview_${it.id}"
                )
                it
            }
            .map(PullNewImageMapper)
    }

    /**
     * Like pullNewImages, except that the downloaded DTO is also written back to dataSource
     * through updateImage after its media is saved.
     */
    private fun pullUpdatedImages(updatedItemsToPull: List<UUID>): Observable<Any> {
        Log.d(TAG, "Pulling ${updatedItemsToPull.size} updated image(s)")
        return Observable.fromIterable(updatedItemsToPull)
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(UpdatedImageDownload(this, item))
                    .toObservable()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                mediaService.saveMedia(
                    BitmapUtils.decodeBase64(it.content),
                    "palettePreview_${it.id}"
                )
                dataSource.updateImage(it.toImage(), false)
                it
            }
            .map(PullUpdatedImageMapper)
    }

    /**
     * Second phase, started only after the images phase completes. It is worth 33 points: 9 at
     * start, up to 24 for deletions and the rest through PalettesSyncSuccessConsumer. Its local
     * state lists palettes only, not their images.
     */
    private fun syncPalettes() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
        val propertyName = "last_sync_palettes"
        getSyncStatus(propertyName, {
            dataSource.palettesLiveData.value
                ?.map { palette ->
                    StateDto().apply {
                        id = palette.id
                        createdAt = palette.createdAt
                        updatedAt = palette.updatedAt
                    }
                }
        }, PalettesStateApi(synchronizationApi))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.d(TAG, "Synchronizing palettes - ${it.status}")
                if (it.status == SyncStatus.OUT_OF_SYNC) {
                    callListeners(9, null)
                    val stateTimestamp = it.stateTimestamp
                    val itemsToSync = getItemsToSyncCount(it)
                    it.itemsToDelete?.takeIf(List<UUID>::isNotEmpty)?.also {
                        // Palettes are deleted from dataSource as a batch, unlike images, which
                        // are removed one by one from media storage.
                        dataSource.removePalettes(it)
                        it.forEach {
                            Log.d(TAG, "Removed palette $it")
                        }
                        // Same integer share as the images phase, but out of 24, for example 3 of
                        // 8 items gives 3*24/8 = 9.
                        callListeners((it.size * 24 / itemsToSync).takeIf { it > 0 }, null)
                    }
                    val pipeline = mutableListOf<Observable<Any>>()
                    it.newItemsToPush?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pushNewPalettes(it, stateTimestamp))
                    }
                    it.updatedItemsToPush?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pushUpdatedPalettes(it, stateTimestamp))
                    }
                    it.newItemsToPull?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pullNewPalettes(it))
                    }
                    it.updatedItemsToPull?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pullUpdatedPalettes(it))
                    }

                    Observable.mergeDelayError(pipeline)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            PalettesSyncSuccessConsumer(this, itemsToSync),
                            PalettesSyncErrorConsumer(this)
                        ) {
                            stateTimestamp?.also {
                                sharedPreferences.edit().putLong(propertyName, it.time).apply()
                            }
                            syncCollections()
                        }
                } else {
                    it.stateTimestamp?.also {
                        sharedPreferences.edit().putLong(propertyName, it.time).apply()
                    }
                    callListeners(33, null)
                    syncCollections()
                }
            }, {
                Log.d(TAG, "Error occurred during getting sync state status for palettes", it)
                Log.e(TAG, it.message.toString())
                syncInProgress.set(false)
                checkErrorAndNotify(it)
            })
    }

    /**
     * There is no image encoding step. The lookup runs on the main thread and the uploads run
     * sequentially on io. The result returns to the main thread before the mapper.
     */
    private fun pushNewPalettes(
        newItemsToPush: List<UUID>,
        stateTimestamp: Date?
    ): Observable<Any> {
        Log.d(TAG, "Pushing ${newItemsToPush.size} new palette(s)")
        return Observable.fromIterable(newItemsToPush)
            .map {
                dataSource.getPaletteForId(it)?.let { palette -> SyncPaletteDto(palette, stateTimestamp) }
                    ?: throw IllegalArgumentException("Palette $it does not exist")
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(NewPaletteUpload(this, item))
                    .toObservable()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map(PushNewPaletteMapper)
    }

    /**
     * Same as pushNewPalettes, but through UpdatedPaletteUpload and PushUpdatedPaletteMapper.
     */
    private fun pushUpdatedPalettes(
        updatedItemsToPush: List<UUID>,
        stateTimestamp: Date?
    ): Observable<Any> {
        Log.d(TAG, "Pushing ${updatedItemsToPush.size} updated palette(s)")
        return Observable.fromIterable(updatedItemsToPush)
            .map {
                dataSource.getPaletteForId(it)?.let { palette -> SyncPaletteDto(palette, stateTimestamp) }
                    ?: throw IllegalArgumentException("Palette $it does not exist")
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(UpdatedPaletteUpload(this, item))
                    .toObservable()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map(PushUpdatedPaletteMapper)
    }

    /**
     * Each downloaded palette is converted and added to dataSource on the main thread, in download
     * order.
     */
    private fun pullNewPalettes(newItemsToPull: List<UUID>): Observable<Any> {
        Log.d(TAG, "Pulling ${newItemsToPull.size} new palette(s)")
        return Observable.fromIterable(newItemsToPull)
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(NewPaletteDownload(this, item))
                    .toObservable()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.toPalette().also(dataSource::addPalette)
                it
            }
            .map(PullNewPaletteMapper)
    }

    /**
     * Converted palettes replace existing ones through updatePalette, and the DTO is passed on to
     * the mapper.
     */
    private fun pullUpdatedPalettes(updatedItemsToPull: List<UUID>): Observable<Any> {
        Log.d(TAG, "Pulling ${updatedItemsToPull.size} updated palette(s)")
        return Observable.fromIterable(updatedItemsToPull)
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(UpdatedPaletteDownload(this, item))
                    .toObservable()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.toPalette().also {
                    dataSource.updatePalette(it, false)
                }
                it
            }
            .map(PullUpdatedPaletteMapper)
    }

    /**
     * Last phase. Whichever branch finishes it releases syncInProgress and reports 100. That step
     * drives progress to its cap, clears lastError and may trigger a queued re-run.
     */
    private fun syncCollections() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
        val propertyName = "last_sync_collections"
        getSyncStatus(propertyName, {
            dataSource.collectionsLiveData.value
                ?.map { collection ->
                    StateDto().apply {
                        id = collection.id
                        createdAt = collection.createdAt
                        updatedAt = collection.updatedAt
                    }
                }
        }, CollectionsStateApi(synchronizationApi))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.d(TAG, "Synchronizing collections - ${it.status}")
                if (it.status == SyncStatus.OUT_OF_SYNC) {
                    callListeners(9, null)
                    val stateTimestamp = it.stateTimestamp
                    val itemsToSync = getItemsToSyncCount(it)
                    it.itemsToDelete?.takeIf(List<UUID>::isNotEmpty)?.also {
                        // Collections are removed from dataSource in one batch, like palettes.
                        dataSource.removeCollections(it)
                        it.forEach {
                            Log.d(TAG, "Removed collection $it")
                        }
                        callListeners((it.size * 24 / itemsToSync).takeIf { it > 0 }, null)
                    }
                    val pipeline = mutableListOf<Observable<Any>>()
                    it.newItemsToPush?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pushNewCollections(it, stateTimestamp))
                    }
                    it.updatedItemsToPush?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pushUpdatedCollections(it, stateTimestamp))
                    }
                    it.newItemsToPull?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pullNewCollections(it))
                    }
                    it.updatedItemsToPull?.takeIf(List<UUID>::isNotEmpty)?.also {
                        pipeline.add(pullUpdatedCollections(it))
                    }

                    Observable.mergeDelayError(pipeline)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            CollectionsSyncSuccessConsumer(this, itemsToSync),
                            CollectionsSyncErrorConsumer(this)
                        ) {
                            stateTimestamp?.also {
                                sharedPreferences.edit().putLong(propertyName, it.time).apply()
                            }
                            // The flag is released before the final callback, so a syncData call
                            // started from a listener or from the re-run check is not rejected.
                            syncInProgress.set(false)
                            callListeners(100, null)
                        }
                } else {
                    it.stateTimestamp?.also {
                        sharedPreferences.edit().putLong(propertyName, it.time).apply()
                    }
                    syncInProgress.set(false)
                    callListeners(100, null)
                }
            }, {
                Log.d(TAG, "Error occurred during getting sync state status for collections", it)
                Log.e(TAG, it.message.toString())
                syncInProgress.set(false)
                checkErrorAndNotify(it)
            })
    }

    /**
     * Mirrors pushNewPalettes for collections: lookup on main, sequential uploads on io, then
     * mapping on main.
     */
    private fun pushNewCollections(
        newItemsToPush: List<UUID>,
        stateTimestamp: Date?
    ): Observable<Any> {
        Log.d(TAG, "Pushing ${newItemsToPush.size} new collection(s)")
        return Observable.fromIterable(newItemsToPush)
            .map {
                dataSource.getCollectionForId(it)?.let { collection -> SyncCollectionDto(collection, stateTimestamp) }
                    ?: throw IllegalArgumentException("Collection $it does not exist")
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(NewCollectionUpload(this, item))
                    .toObservable()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map(PushNewCollectionMapper)
    }

    /**
     * Same as pushNewCollections, but through UpdatedCollectionUpload and
     * PushUpdatedCollectionMapper.
     */
    private fun pushUpdatedCollections(
        updatedItemsToPush: List<UUID>,
        stateTimestamp: Date?
    ): Observable<Any> {
        Log.d(TAG, "Pushing ${updatedItemsToPush.size} updated collection(s)")
        return Observable.fromIterable(updatedItemsToPush)
            .map {
                dataSource.getCollectionForId(it)?.let { collection -> SyncCollectionDto(collection, stateTimestamp) }
                    ?: throw IllegalArgumentException("Collection $it does not exist")
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(UpdatedCollectionUpload(this, item))
                    .toObservable()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map(PushUpdatedCollectionMapper)
    }

    /**
     * Each downloaded collection is converted and added to dataSource on the main thread.
     */
    private fun pullNewCollections(newItemsToPull: List<UUID>): Observable<Any> {
        Log.d(TAG, "Pulling ${newItemsToPull.size} new collection(s)")
        return Observable.fromIterable(newItemsToPull)
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(NewCollectionDownload(this, item))
                    .toObservable()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.toCollection().also { dataSource.addCollection(it) }
                it
            }
            .map(PullNewCollectionMapper)
    }

    /**
     * Converted collections replace existing ones through updateCollection.
     */
    private fun pullUpdatedCollections(updatedItemsToPull: List<UUID>): Observable<Any> {
        Log.d(TAG, "Pulling ${updatedItemsToPull.size} updated collection(s)")
        return Observable.fromIterable(updatedItemsToPull)
            .concatMap { item ->
                authorizationService
                    .freshAccessToken
                    .flatMap(UpdatedCollectionDownload(this, item))
                    .toObservable()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.toCollection().also {
                    dataSource.updateCollection(it, false)
                }
                it
            }
            .map(PullUpdatedCollectionMapper)
    }

    /**
     * Sums the five lists of the diff, treating null as 0. For example, 1 delete, 2 new pushes and
     * 3 updated pulls give 6.
     */
    private fun getItemsToSyncCount(success: SyncResponseDto) =
        (success.itemsToDelete?.size ?: 0) +
                (success.newItemsToPush?.size ?: 0) +
                (success.updatedItemsToPush?.size ?: 0) +
                (success.newItemsToPull?.size ?: 0) +
                (success.updatedItemsToPull?.size ?: 0)

    /**
     * Reflects the run flag, which syncData sets and the completion and failure paths in this
     * class clear.
     */
    val isSyncInProgress get() = syncInProgress.get()

    val syncProgress get() = progress.get()

    /**
     * Also used as the monitor in syncData, so the flag object must never be replaced.
     */
    internal val syncInProgress = AtomicBoolean()

    /**
     * Checked only in callListeners. When it holds true at the moment progress reaches 100, it is
     * reset and a new run is started with the stored context.
     */
    private val runSyncAgain = AtomicBoolean()

    /**
     * Plain mutable set, so callListeners iterates over a copy.
     */
    private val listeners: MutableSet<OnSyncProgressListener> = mutableSetOf()

    /**
     * HTTP 403 from the API is treated as a missing subscription. Every other failure, including
     * non-HTTP ones, counts as a connection error.
     */
    internal fun checkErrorAndNotify(throwable: Throwable) {
        if (throwable is HttpException && throwable.code() == 403) {
            callListeners(100, SyncError.PREMIUM_MISSING)
        } else {
            callListeners(100, SyncError.CONNECTION_ERROR)
        }
    }

    /**
     * Progress and error are handled separately. A null progressChange sends no onProgress, and a
     * null error sends no onError. Either way, lastError ends up equal to the error argument.
     */
    internal fun callListeners(progressChange: Int?, error: SyncError?) {
        // For example, progress 95 with a change of 9 yields 100, not 104. A change of 0 or less
        // resets to 0 whatever the current value.
        val progress = when (progressChange) {
            null -> progress.get()
            in (Int.MIN_VALUE..0) -> progress.updateAndGet { 0 }
            else -> progress.updateAndGet { (it + progressChange).coerceAtMost(100) }
        }
        Log.d(TAG, "Sync progress - $progress% (+$progressChange)")
        // Iterating the copy lets a listener register or unregister during its callback without
        // breaking the loop.
        val latestListeners = listeners.toSet() // Make a defensive copy
        progressChange?.also { latestListeners.forEach { it.onProgress(progress) } }
        error?.also {
            Log.w(TAG, it.name)
            when (it) {
                SyncError.CONNECTION_ERROR -> {
                    // Needs the stored context, so this branch assumes syncData has already passed
                    // the health check.
                    PreferenceManager.getDefaultSharedPreferences(context!!)
                        .edit()
                        .putBoolean("synced_partially", true)
                        .apply()
                }
                SyncError.PREMIUM_MISSING -> {
                    // A missing premium subscription triggers a fresh, non-cached subscription
                    // lookup, whose outcome the two handlers process.
                    torvitecBillingService
                        .getSubscription(SettingsActivity.premiumSku)
                        .subscribe(PremiumSubscriptionSuccess, PremiumSubscriptionError)
                }
                else -> {}
            }
            latestListeners.forEach { listener -> listener.onError(it) }
        }
        // This check also fires on error reports sent with progress 100, so a queued re-run can
        // follow a failed run too.
        if (progress == 100 && runSyncAgain.compareAndSet(true, false))
            context?.also { syncData(it, null) }
        lastError = error
    }

    /**
     * Callbacks may be invoked from the thread that called callListeners. Most paths here call it
     * on the main thread after observeOn.
     */
    interface OnSyncProgressListener {
        fun onProgress(progress: Int)
        fun onError(error: SyncError)
    }

    /**
     * Reasons passed to onError. Most are reported with progress 100, marking the end of a run.
     */
    enum class SyncError {
        ALREADY_RUNNING,
        DISABLED_MANUALLY,
        DISCONNECTED,
        UNAUTHENTICATED,
        AUTHORIZATION_FAILED,
        CONNECTION_ERROR,
        PREMIUM_MISSING
    }

    companion object {
        internal const val TAG = "SyncService"
    }

    /**
     * WorkManager entry point that starts a synchronization in the background.
     */
    class SyncWorker(val baseContext: Context, params: WorkerParameters) :
        Worker(baseContext, params), AndroidContextAware {

        override val context: Context get() = baseContext

        /**
         * The service instance comes from the Delegates.instances provider rather than being built
         * here.
         */
        private val syncService by Delegates.instances<SyncService>()

        /**
         * Worker.doWork runs on a background thread. The sync is only posted to the main thread,
         * and success is returned at once, so the result does not reflect the outcome of the sync.
         */
        override fun doWork(): Result {
            Log.d("SyncWorker", "SYNC STARTED")
            AndroidSchedulers.mainThread().scheduleDirect { syncService.syncData(context, null) }
            return Result.success()
        }

    }

}
