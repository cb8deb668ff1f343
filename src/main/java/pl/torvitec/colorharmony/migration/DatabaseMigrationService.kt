/*
 * Copies data from an old SQLite database into Realm and records completion in two boolean flags
 * kept in this class's private SharedPreferences. shouldMigrate reads those flags, checks that
 * colors.db exists and checks whether Realm is empty; startMigration then runs one pass on a
 * single background thread. The full pass turns each SQLite palette row into a Realm Palette with
 * a fresh UUID and builds a map from old integer ids to UUIDs, which the collection and media
 * steps use to re-link their rows. The repair pass deletes Realm palettes that have no colors and
 * re-imports the SQLite palettes that have no rows in colors_colors. Each status change is posted
 * to the main thread for registered listeners.
 */
package pl.torvitec.colorharmony.migration

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import io.realm.Realm
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.Executors
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.Image
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.migration.DatabaseMigrationService.MigrationStatus.FAILED
import pl.torvitec.colorharmony.migration.DatabaseMigrationService.MigrationStatus.IDLE
import pl.torvitec.colorharmony.migration.DatabaseMigrationService.MigrationStatus.RUNNING
import pl.torvitec.colorharmony.migration.DatabaseMigrationService.MigrationStatus.SUCCESS
import pl.torvitec.commons.configuration.providers.SharedPreferencesConfigurationProvider
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.core.configuration.ConfigurationOrchestrator
import pl.torvitec.core.utils.ConcurrencyUtils
import pl.torvitec.media.enumerations.MediaStorageType.EXTERNAL
import pl.torvitec.media.enumerations.MediaStorageType.INTERNAL
import pl.torvitec.media.internal.services.MediaIndexStore

/**
 * Holds migration state for each instance. mediaIndexStore receives preview bitmaps under keys of
 * the form palettePreview_<uuid>, colorFactory turns stored int colors into hex strings, and
 * configuration may take the storage choice after the full pass.
 */
class DatabaseMigrationService(
    private val context: Context,
    private val mediaIndexStore: MediaIndexStore,
    private val configuration: Configuration,
    private val colorFactory: ColorFactory
) {

    /**
     * Starts as IDLE and leaves IDLE only once, in startMigration, so a second call on the same
     * instance does nothing. The background worker writes it and the main thread reads it when
     * listeners run.
     */
    private var status = IDLE

    /**
     * Because this is a set, registering the same listener twice stores it once.
     */
    private val listeners = HashSet<DatabaseMigrationListener>()

    /**
     * Opens and closes a default Realm instance through use for each check, but only after the
     * flag and file checks pass, because && short-circuits. The full pass is needed when its flag
     * is unset and Realm is empty. The repair pass is needed when its flag is unset and Realm
     * already holds data. Once both flags are true, this returns false whatever the file or Realm
     * contents are.
     */
    fun shouldMigrate(): Boolean {
        val migrationFinished = context.getSharedPreferences(javaClass.canonicalName, Context.MODE_PRIVATE)
            .getBoolean(MIGRATION_FINISHED_PROPERTIES_KEY, false)
        val migrationFix1Finished = context.getSharedPreferences(javaClass.canonicalName, Context.MODE_PRIVATE)
            .getBoolean(MIGRATION_FIX_1_FINISHED_PROPERTIES_KEY, false)
        val realmFile = context.getDatabasePath("colors.db")
        val needsMigration = !migrationFinished && realmFile.exists() && Realm.getDefaultInstance().use { it.isEmpty }
        val needsMigrationFix1 = !migrationFix1Finished && realmFile.exists() && !Realm.getDefaultInstance().use { it.isEmpty }
        return needsMigration || needsMigrationFix1
    }

    /**
     * The flags are read again on the worker thread, so the pass that runs matches the stored
     * state at run time. If both flags are already set, the worker only sets SUCCESS, and
     * listeners learn of that through registerListener.
     */
    fun startMigration() {
        if (status == IDLE) {
            status = RUNNING
            notifyListeners()
            val singleThreadExecutor = Executors.newSingleThreadExecutor()
            singleThreadExecutor.execute {
                val migrationFinished = context.getSharedPreferences(javaClass.canonicalName, Context.MODE_PRIVATE)
                    .getBoolean(MIGRATION_FINISHED_PROPERTIES_KEY, false)
                val migrationFix1Finished = context.getSharedPreferences(javaClass.canonicalName, Context.MODE_PRIVATE)
                    .getBoolean(MIGRATION_FIX_1_FINISHED_PROPERTIES_KEY, false)
                if (!migrationFinished) {
                    startInitialMigration()
                } else if (!migrationFix1Finished) {
                    startMigrationFix1()
                } else {
                    status = SUCCESS
                }
            }
            // shutdown does not cancel the task already submitted; it lets the task finish and
            // then stops the thread.
            singleThreadExecutor.shutdown()
        }
    }

    /**
     * All three steps run inside one Realm transaction, so an exception in any of them cancels the
     * whole transaction before the catch sets FAILED. After success, both flags are set, so the
     * repair pass never follows a full pass. The finally block notifies listeners with either
     * SUCCESS or FAILED before releasing Realm and the helper.
     */
    private fun startInitialMigration() {
        val oldDatabase = SqliteDatabaseOpenHelper(context)
        val realm = Realm.getDefaultInstance()
        Log.i(javaClass.simpleName, "Starting migration from SQLite to Realm...")
        try {
            // Opening runs the version 4 upgrade, which throws if it fails.
            val db = oldDatabase.writableDatabase
            realm.executeTransaction {
                Log.d(javaClass.simpleName, "Migrating colors from SQLite to Realm...")
                // The id map has to exist before collections and medias are processed, because
                // both translate old palette ids through it.
                val colorsIdsMapping = migrateColors(db, it)
                Log.d(javaClass.simpleName, "Colors migrated successfully from SQLite to Realm!")
                Log.d(javaClass.simpleName, "Migrating collections from SQLite to Realm...")
                migrateCollections(db, realm, colorsIdsMapping)
                Log.d(javaClass.simpleName, "Collections migrated successfully from SQLite to Realm!")
                Log.d(javaClass.simpleName, "Migrating medias from SQLite to Realm...")
                migrateMedias(db, oldDatabase, colorsIdsMapping)
                Log.d(javaClass.simpleName, "Medias migrated successfully from SQLite to Realm!")
            }
            // The flags are written only after the transaction commits, so a failed pass leaves
            // them false. apply writes them asynchronously.
            context.getSharedPreferences(javaClass.canonicalName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(MIGRATION_FINISHED_PROPERTIES_KEY, true)
                .putBoolean(MIGRATION_FIX_1_FINISHED_PROPERTIES_KEY, true)
                .apply()
            status = SUCCESS
            Log.i(javaClass.simpleName, "Migration from SQLite to Realm completed!")
        } catch (throwable: Throwable) {
            status = FAILED
            Log.e(javaClass.simpleName, "Migration from SQLite to Realm failed! - ${throwable.message}", throwable)
        } finally {
            notifyListeners()
            realm.close()
            oldDatabase.close()
        }
    }

    /**
     * Deletes each Realm palette whose colors list is empty, together with its preview index
     * entry. It then re-imports the SQLite palettes that are missing from colors_colors and
     * re-indexes only their previews. It sets only the repair flag.
     */
    private fun startMigrationFix1() {
        val oldDatabase = SqliteDatabaseOpenHelper(context)
        val db = oldDatabase.writableDatabase
        val realm = Realm.getDefaultInstance()
        Log.i(javaClass.simpleName, "Starting migration fix from SQLite to Realm...")
        try {
            realm.executeTransaction {
                val corruptedPalettes = realm.where(Palette::class.java)
                    .isEmpty(Palette::colors.name)
                    .findAll()
                if (corruptedPalettes != null) {
                    Log.i(javaClass.simpleName, "Found ${corruptedPalettes.size} corrupted palettes. Deleting...")
                    corruptedPalettes.forEach {
                        // The key format matches the one written by migrateMedias, so this removes
                        // the preview entry the earlier pass stored for the palette.
                        mediaIndexStore.removeIndex("palettePreview_${it.id}")
                        it.deleteFromRealm()
                    }
                }
                Log.d(javaClass.simpleName, "Migrating corrupted colors from SQLite to Realm...")
                val colorsIdsMapping = migrateCorruptedColors(db, it)
                Log.d(javaClass.simpleName, "Colors migrated successfully from SQLite to Realm!")
                Log.d(javaClass.simpleName, "Migrating medias for corrupted colors from SQLite to Realm...")
                // Passes false so that the external_storage configuration property is left
                // unchanged during the repair.
                migrateMedias(db, oldDatabase, colorsIdsMapping, false)
                Log.d(javaClass.simpleName, "Medias migrated successfully from SQLite to Realm!")
            }
            context.getSharedPreferences(javaClass.canonicalName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(MIGRATION_FIX_1_FINISHED_PROPERTIES_KEY, true)
                .apply()
            status = SUCCESS
            Log.i(javaClass.simpleName, "Migration fix from SQLite to Realm completed!")
        } catch (throwable: Throwable) {
            status = FAILED
            Log.e(javaClass.simpleName, "Migration fix from SQLite to Realm failed! - ${throwable.message}", throwable)
        } finally {
            notifyListeners()
            realm.close()
            db.close()
        }
    }

    /**
     * Status is read when the posted runnable runs on the main thread, not when it is posted, so
     * listeners see the value current at that moment.
     */
    private fun notifyListeners() {
        ConcurrencyUtils.getMainThreadHandler()
            .post {
                listeners.forEach { it.notify(status) }
            }
    }

    /**
     * Reads every row of the colors table. If the query throws SQLiteException, this returns an
     * empty map, so the collection and media steps find no ids to link and skip their rows.
     */
    private fun migrateColors(db: SQLiteDatabase, realm: Realm): Map<Int, UUID> {
        val oldSampleColorsCursor = try {
            db.rawQuery(PALETTES_QUERY, null)
        } catch (e: SQLiteException) {
            Log.w(javaClass.simpleName, "Cannot query palette table! - ${e.message}", e)
            return emptyMap()
        }
        return migrateColors(oldSampleColorsCursor, db, realm)
    }

    /**
     * Selects only palettes whose id never appears as colors_id in colors_colors, meaning rows
     * whose colors were kept inline or not at all.
     */
    private fun migrateCorruptedColors(db: SQLiteDatabase, realm: Realm): Map<Int, UUID> {
        val oldSampleColorsCursor = try {
            db.rawQuery(CORRUPTED_PALETTES_QUERY, null)
        } catch (e: SQLiteException) {
            Log.w(javaClass.simpleName, "Cannot query palette table! - ${e.message}", e)
            return emptyMap()
        }
        return migrateColors(oldSampleColorsCursor, db, realm)
    }

    /**
     * @return mapping between old ids and uuids
     */
    private fun migrateColors(oldSampleColorsCursor: Cursor, db: SQLiteDatabase, realm: Realm): HashMap<Int, UUID> {
        // Maps each SQLite palette id to the UUID of the Palette created for it. An empty cursor
        // returns this empty map.
        val result = HashMap<Int, UUID>()
        oldSampleColorsCursor.use { cursor ->
            if (cursor.count < 1) {
                return@migrateColors result
            }
            // Column lookups happen once, before the loop. A missing column throws
            // IllegalArgumentException, which escapes the transaction and ends the pass as FAILED.
            val idColumn = cursor.getColumnIndexOrThrow(ID)
            val typeCodeColumn = cursor.getColumnIndexOrThrow(PALETTE_TYPE)
            val nameColumn = cursor.getColumnIndexOrThrow(PALETTE_NAME)
            val favouriteColumn = cursor.getColumnIndexOrThrow(PALETTE_FAVOURITE)
            val modeColumn = cursor.getColumnIndexOrThrow(PALETTE_MODE)
            val angleColumn = cursor.getColumnIndexOrThrow(PALETTE_ANGLE)
            val algorithmColumn = cursor.getColumnIndexOrThrow(PALETTE_ALGORITHM)
            while (cursor.moveToNext()) {
                val oldId = cursor.getInt(idColumn)
                // The primary key is a random UUID, and the mapping is recorded before any field
                // is filled.
                val palette = realm.createObject(Palette::class.java, UUID.randomUUID()).apply newPalette@{
                    result[oldId] = id
                    name = cursor.getString(nameColumn)
                    // ImageDominantColor maps to IMAGE and ManualColor maps to MANUAL. Any other
                    // text, including null, becomes HARMONIC.
                    typeEnum = when (if (cursor.isNull(typeCodeColumn)) null else cursor.getString(typeCodeColumn)) {
                        "ImageDominantColor" -> PaletteType.IMAGE
                        "ManualColor" -> PaletteType.MANUAL
                        else -> PaletteType.HARMONIC
                    }
                    // An unknown or null mode defaults to RGB.
                    modeEnum = when (if (cursor.isNull(modeColumn)) null else cursor.getString(modeColumn)) {
                        "CMYK" -> Mode.CMYK
                        "HSV" -> Mode.HSV
                        "RAL" -> Mode.RAL
                        "RGB" -> Mode.RGB
                        else -> Mode.RGB
                    }
                    // This check runs once for each palette row. It decides whether colors come
                    // from the colorsample table or from inline columns on the palette row.
                    val hasColorSampleTable = db.rawQuery(TABLE_EXISTS_QUERY, arrayOf("colorsample"))
                        .use { it.count > 0 }
                    if (!hasColorSampleTable) {
                        // Reads columns color0 through color4, which are built from
                        // COLOR_SAMPLE_COLOR plus the index.
                        val maxColors = 5
                        for (i in 0 until maxColors) {
                            val colorColumn = cursor.getColumnIndexOrThrow("$COLOR_SAMPLE_COLOR$i")
                            if (colorColumn < 0) {
                                continue
                            }
                            val colorInt = cursor.getInt(colorColumn)
                            // Each color is stored as a hex string and takes the palette's mode.
                            // For IMAGE palettes it also carries the palette id as imageId.
                            colors.add(NamedColorDatabaseObj().apply {
                                color = colorFactory.buildFromColor(colorInt).hex
                                modeEnum = this@newPalette.modeEnum
                                if (this@newPalette.typeEnum == PaletteType.IMAGE) imageId = this@newPalette.id
                            })
                        }
                    } else {
                        // Joins colorsample to colors_colors and filters by the old palette id.
                        // Colors are added in the order the rows are returned.
                        db.rawQuery(COLOR_SAMPLES_QUERY, arrayOf(oldId.toString()))
                            .use {
                                if (it.count > 0) {
                                    val colorColumnInSampleColors = it.getColumnIndexOrThrow(COLOR_SAMPLE_COLOR)
                                    while (it.moveToNext()) {
                                        val colorInt = it.getInt(colorColumnInSampleColors)
                                        colors.add(NamedColorDatabaseObj().apply {
                                            color = colorFactory.buildFromColor(colorInt).hex
                                            modeEnum = this@newPalette.modeEnum
                                            if (this@newPalette.typeEnum == PaletteType.IMAGE) imageId = this@newPalette.id
                                        })
                                    }
                                } else {
                                    // If the join table exists but has no rows for this palette,
                                    // this falls back to the inline columns, skipping absent
                                    // columns and null values. For example, a row with only color0
                                    // and color1 set yields two colors.
                                    val maxColors = 5
                                    for (i in 0 until maxColors) {
                                        val colorColumn = cursor.getColumnIndex("$COLOR_SAMPLE_COLOR$i")
                                        if (colorColumn < 0) {
                                            continue
                                        }
                                        val colorInt = if (cursor.isNull(colorColumn)) null else cursor.getInt(colorColumn)
                                        colorInt ?: continue
                                        colors.add(NamedColorDatabaseObj().apply {
                                            color = colorFactory.buildFromColor(colorInt).hex
                                            modeEnum = this@newPalette.modeEnum
                                            if (this@newPalette.typeEnum == PaletteType.IMAGE) imageId = this@newPalette.id
                                        })
                                    }
                                }
                            }
                    }
                    // Any value greater than zero counts as a favourite.
                    favourite = cursor.getShort(favouriteColumn) > 0
                    // Codes 0 to 9 map to algorithms; any other code, or null, leaves the
                    // algorithm null.
                    algorithmEnum = when (if (cursor.isNull(algorithmColumn)) null else cursor.getInt(algorithmColumn)) {
                        0 -> Algorithm.AUTOMATIC
                        1 -> Algorithm.TETRADIC
                        2 -> Algorithm.ANALOGOUS
                        3 -> Algorithm.COMPLIMENTARY
                        4 -> Algorithm.MONOCHROMATIC
                        5 -> Algorithm.TRIAD
                        6 -> Algorithm.PENTAGON
                        7 -> Algorithm.COMPLIMENTARY_LEFT
                        8 -> Algorithm.COMPLIMENTARY_RIGHT
                        9 -> Algorithm.COMPLIMENTARY_SPLIT
                        else -> null
                    }
                    // Null stays null, so a missing angle is not turned into 0.
                    angle = if (cursor.isNull(angleColumn)) null else cursor.getInt(angleColumn)
                    // This must come after the colors are filled, because the Image is built from
                    // the palette id, the number of colors added above and the mode.
                    if (typeEnum == PaletteType.IMAGE) images.add(Image(id, colors.size, modeEnum))
                }
            }
        }
        return result
    }

    /**
     * Runs only if a collection table exists. Each row becomes a Collection with a new UUID and
     * its name, and it is linked to palettes through collection_palettes. An old palette id with
     * no Realm palette found is skipped by the null check.
     */
    private fun migrateCollections(db: SQLiteDatabase, realm: Realm, colorsIdsMapping: Map<Int, UUID>) {
        val hasCollectionTable = db.rawQuery(TABLE_EXISTS_QUERY, arrayOf("collection"))
            .use { it.count > 0 }
        if (hasCollectionTable) {
            val oldCollectionsCursor = try {
                db.rawQuery(COLLECTIONS_QUERY, null)
            } catch (e: SQLiteException) {
                Log.w(javaClass.simpleName, "Cannot query collection table! - ${e.message}", e)
                return
            }
            oldCollectionsCursor.use { cursor ->
                if (cursor.count < 1) {
                    return@migrateCollections
                }
                val idColumn = cursor.getColumnIndexOrThrow(ID)
                val nameColumn = cursor.getColumnIndexOrThrow(COLLECTION_NAME)
                while (cursor.moveToNext()) {
                    val collection = realm.createObject(Collection::class.java, UUID.randomUUID()).apply {
                        name = cursor.getString(nameColumn)
                    }
                    val oldCollectionId = cursor.getInt(idColumn)
                    db.rawQuery(COLLECTION_PALETTES_QUERY, arrayOf(oldCollectionId.toString()))
                        .use {
                            while (it.moveToNext()) {
                                // Column 0 is the only selected column, colors_id.
                                val oldPaletteId = it.getInt(0)
                                val paletteId = colorsIdsMapping[oldPaletteId]
                                val palette = realm.where(Palette::class.java)
                                    .equalTo(Palette::id.name, paletteId)
                                    .findFirst()
                                palette?.let { collection.palettes.add(palette) }
                            }
                        }
                }
            }
        }
    }

    /**
     * The storage type comes from the default preference media.external.storage and is INTERNAL
     * when that preference is unset. Only Bitmap media rows are read, each joined to the palette
     * whose previewImage points at it. Rows that lack data or have no matching palette are
     * skipped.
     */
    private fun migrateMedias(
        db: SQLiteDatabase,
        sqliteDatabaseOpenHelper: SqliteDatabaseOpenHelper,
        colorsIdsMapping: Map<Int, UUID>,
        shouldChangeMediaLocation: Boolean = true
    ) {
        val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val mediaStorageType = if (defaultPreferences.getBoolean("media.external.storage", false)) {
            EXTERNAL
        } else {
            INTERNAL
        }
        val oldMediaCursor = try {
            db.rawQuery(MEDIAS_QUERY, null)
        } catch (e: SQLiteException) {
            Log.w(javaClass.simpleName, "Cannot query media table! - ${e.message}", e)
            return
        }
        oldMediaCursor.use { cursor ->
            if (cursor.count < 1) {
                return@migrateMedias
            }
            val idColumnIndex = cursor.getColumnIndexOrThrow(MEDIA_DATA)
            val paletteIdColumnIndex = cursor.getColumnIndexOrThrow(MEDIA_PALETTE)
            while (cursor.moveToNext()) {
                val mediaId = if (cursor.isNull(idColumnIndex)) null else cursor.getString(idColumnIndex)
                val paletteId = if (cursor.isNull(paletteIdColumnIndex)) null else cursor.getInt(paletteIdColumnIndex)
                if (mediaId == null || paletteId == null) {
                    continue
                }
                // Tries the location built with the .png argument first. If no file exists there,
                // it uses the location built without it and does not check that second path for
                // existence.
                var file = File(sqliteDatabaseOpenHelper.getVersion4MediaLocation(mediaId, ".png"))
                if (!file.exists()) {
                    file = File(sqliteDatabaseOpenHelper.getVersion4MediaLocation(mediaId))
                }
                // In the repair pass, the map holds only the re-imported palettes, so previews of
                // other palettes are not indexed again.
                val newPaletteId = colorsIdsMapping[paletteId] ?: continue
                mediaIndexStore.saveIndex(
                    "palettePreview_$newPaletteId",
                    Bitmap::class.java,
                    mediaStorageType,
                    Uri.fromFile(file)
                )
            }
        }
        // Copies the storage choice into external_storage of the first
        // SharedPreferencesConfigurationProvider. This happens only when configuration is a
        // ConfigurationOrchestrator and such a provider is present.
        if (shouldChangeMediaLocation) {
            if (configuration is ConfigurationOrchestrator) {
                val sharedPreferencesProvider = configuration.configurationProviders
                    .filterIsInstance<SharedPreferencesConfigurationProvider>()
                    .firstOrNull()
                sharedPreferencesProvider?.configuration?.setProperty("external_storage", mediaStorageType == EXTERNAL)
            }
        }
    }

    /**
     * notifyListeners calls this on the main thread; registerListener calls it on the caller's
     * thread.
     */
    interface DatabaseMigrationListener {
        fun notify(status: MigrationStatus)
    }

    /**
     * Moves from IDLE to RUNNING and then to SUCCESS or FAILED. Nothing in this class moves it
     * back to IDLE.
     */
    enum class MigrationStatus { IDLE, RUNNING, SUCCESS, FAILED }

    /**
     * Delivers the current status at once, so a listener that registers after the pass has ended
     * still learns its outcome.
     */
    fun registerListener(listener: DatabaseMigrationListener) {
        listeners.add(listener)
        listener.notify(status)
    }

    /**
     * Table and column names here describe the old SQLite schema that the queries above read.
     */
    companion object {
        private const val PALETTES_QUERY = "SELECT * FROM colors"
        private const val PALETTE_TYPE = "typeCode"
        private const val PALETTE_NAME = "name"
        private const val PALETTE_FAVOURITE = "favourite"
        private const val PALETTE_MODE = "mode"
        private const val PALETTE_ALGORITHM = "algorithm"
        private const val PALETTE_ANGLE = "angle"
        private const val COLOR_SAMPLES_QUERY =
            "SELECT * FROM colorsample LEFT JOIN colors_colors ON colors_colors.ColorSample_id=colorsample.id WHERE colors_id=?"
        private const val COLOR_SAMPLE_COLOR = "color"
        private const val COLLECTIONS_QUERY = "SELECT * FROM collection"
        private const val COLLECTION_NAME = "name"
        private const val COLLECTION_PALETTES_QUERY =
            "SELECT colors_id FROM collection_palettes WHERE Collection_id=?"
        private const val TABLE_EXISTS_QUERY = "SELECT name FROM sqlite_master WHERE type='table' AND name=?"
        private const val MEDIAS_QUERY =
            "SELECT media.data, colors.id as paletteId FROM media LEFT JOIN colors ON media.id=colors.previewImage WHERE media.typeCode='Bitmap'"
        /**
         * Adds a WHERE clause to PALETTES_QUERY, keeping the same columns so the shared
         * migrateColors overload can read either cursor.
         */
        private const val CORRUPTED_PALETTES_QUERY = "$PALETTES_QUERY WHERE id NOT IN (SELECT colors_id FROM colors_colors)"
        private const val MEDIA_DATA = "data"
        private const val MEDIA_PALETTE = "paletteId"
        private const val ID = "id"
        private const val MIGRATION_FINISHED_PROPERTIES_KEY = "migrationTo3Finished"
        /**
         * The repair flag's key is the full-pass key with _fix1 appended.
         */
        private const val MIGRATION_FIX_1_FINISHED_PROPERTIES_KEY = "${MIGRATION_FINISHED_PROPERTIES_KEY}_fix1"
    }
}
