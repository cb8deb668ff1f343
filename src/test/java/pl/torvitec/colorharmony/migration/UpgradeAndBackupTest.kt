/*
 * Covers moving an old SQLite database into the current store at startup, and backup and restore
 * through BackupService. The old database is written by hand in the schema its queries read; then
 * the splash screen is launched, or the migration service is started directly with a listener. The
 * tests check the migrated palettes, favourites and collections, and that a failed migration runs
 * again. They also check that restore brings back palettes, collections and pictures, and that
 * restore throws IOException on a cut-off archive or an archive whose database entry is a folder.
 */
package pl.torvitec.colorharmony.migration

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pl.torvitec.colorharmony.AppTestRunner
import pl.torvitec.colorharmony.ColorHarmonyApplication
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.SplashScreenActivity
import pl.torvitec.colorharmony.backup.service.BackupService
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.data.Collection
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.migration.DatabaseMigrationService.DatabaseMigrationListener
import pl.torvitec.colorharmony.migration.DatabaseMigrationService.MigrationStatus
import pl.torvitec.colorharmony.ui.tutorials.AfterUpgradeTo3TutorialActivity
import pl.torvitec.colorharmony.ui.tutorials.FirstRunTutorialActivity
import pl.torvitec.media.enumerations.MediaStorageType
import pl.torvitec.media.internal.services.MediaIndexStore
import pl.torvitec.media.services.MediaService

@RunWith(AppTestRunner::class)
class UpgradeAndBackupTest {

    /**
     * The same registry lookups as the top-level helpers, repeated here because this class is in
     * another package.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ColorHarmonyApplication
    private val dataSource get() = app.getInstance<DataSource>("dataSource")

    private fun startedBySplash(): List<String> {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The class names of every activity the splash screen started, in order.
        return generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component!!.className }.toList()
    }

    /** The old database of version 2 of the app, with the schema its queries read. */
    private fun writeOldDatabase() {
        // The file is colors.db in the app's database folder, which is created first if needed.
        val file = app.getDatabasePath("colors.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE colors (id INTEGER PRIMARY KEY, typeCode TEXT, name TEXT, favourite INTEGER, mode TEXT, " +
                "angle INTEGER, algorithm INTEGER, color0 INTEGER, color1 INTEGER, color2 INTEGER, color3 INTEGER, color4 INTEGER, previewImage INTEGER)")
            db.execSQL("CREATE TABLE colorsample (id INTEGER PRIMARY KEY, color INTEGER)")
            db.execSQL("CREATE TABLE colors_colors (colors_id INTEGER, ColorSample_id INTEGER)")
            db.execSQL("CREATE TABLE collection (id INTEGER PRIMARY KEY, name TEXT)")
            db.execSQL("CREATE TABLE collection_palettes (Collection_id INTEGER, colors_id INTEGER)")
            db.execSQL("CREATE TABLE media (id INTEGER PRIMARY KEY, version INTEGER, mediaType TEXT, typeCode TEXT, data TEXT, code TEXT)")
            // Sunset has no color0–color4 values; its two colours come from the colorsample rows
            // 10 and 11 through colors_colors.
            db.execSQL("INSERT INTO colors (id, typeCode, name, favourite, mode, algorithm) VALUES (1, 'ManualColor', 'Sunset', 0, 'RGB', NULL)")
            db.execSQL("INSERT INTO colors (id, typeCode, name, favourite, mode, algorithm, color0, color1, color2, color3, color4) " +
                "VALUES (2, 'HarmonicColor', 'Forest', 1, 'HSV', 2, -16744448, -16711936, -8355840, -16760832, -1)")
            db.execSQL("INSERT INTO colorsample VALUES (10, -65536), (11, -256)")
            db.execSQL("INSERT INTO colors_colors VALUES (1, 10), (1, 11)")
            db.execSQL("INSERT INTO collection VALUES (5, 'Seasons')")
            // The collection Seasons links both old palettes, so the migrated collection must hold
            // Forest and Sunset.
            db.execSQL("INSERT INTO collection_palettes VALUES (5, 1), (5, 2)")
            db.version = 4
        }
    }

    @Test
    fun anOldDatabaseIsMigratedOnStartAndNoOtherTutorialStarts() {
        writeOldDatabase()
        val started = startedBySplash()
        assertTrue(AfterUpgradeTo3TutorialActivity::class.java.name in started)
        assertFalse(FirstRunTutorialActivity::class.java.name in started)

        val tutorial = Robolectric.buildActivity(AfterUpgradeTo3TutorialActivity::class.java).setup().get()
        val button = tutorial.findViewById<View>(R.id.button)
        // The tutorial's button is polled up to 100 times, 50 ms apart, while the looper runs; it
        // is expected to be visible by the time the migration has finished.
        repeat(100) {
            if (button.visibility != View.VISIBLE) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(View.VISIBLE, button.visibility)
        val palettes = dataSource.getPaletteList()!!
        // Palettes are listed by name, so palettes[0] is Forest and palettes[1] is Sunset.
        assertEquals(listOf("Forest", "Sunset"), palettes.map { it.name })
        assertEquals(listOf("#FF0000", "#FFFF00"), palettes[1].colors.map { it!!.color })
        assertEquals(5, palettes[0].colors.size)
        assertEquals(listOf("Forest"), dataSource.getFavouritePaletteList()!!.map { it.name })
        val seasons = dataSource.getCollectionsList()!!.single()
        assertEquals("Seasons", seasons.name)
        assertEquals(setOf("Forest", "Sunset"), seasons.palettes.map { it.name }.toSet())
        // Once the migration has succeeded, the service no longer asks to migrate.
        assertFalse(app.getInstance<DatabaseMigrationService>("databaseMigrationService").shouldMigrate())

        // the migrated data is backed up and restored
        val backupService = app.getInstance<BackupService>("backupService")
        // The migrated data goes through a full round trip: backup to a zip, then restore, with
        // the names unchanged.
        val backup = backupService.backup(File(app.filesDir, "backups/backup.zip"), false)!!
        assertTrue(backupService.restore(backup, true, false))
        assertEquals(listOf("Forest", "Sunset"), dataSource.getPaletteList()!!.map { it.name })
    }

    @Test
    fun withoutAnOldDatabaseNoMigrationRuns() {
        val started = startedBySplash()
        assertFalse(AfterUpgradeTo3TutorialActivity::class.java.name in started)
        assertTrue(FirstRunTutorialActivity::class.java.name in started)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aBackupIsRestoredIntoAnEmptyStoreWithItsPicturesAndADamagedOneFails() {
        val backupService = app.getInstance<BackupService>("backupService")
        val mediaService = app.getInstance<MediaService>("mediaService")
        val seaId = UUID.randomUUID()
        for ((id, name, type) in listOf(Triple(seaId, "Sea", PaletteType.IMAGE), Triple(UUID.randomUUID(), "Sand", PaletteType.MANUAL))) {
            dataSource.addPalette(Palette(id, name, listOf(NamedColorDatabaseObj("#123456", "")), false, Mode.RGB, type))
        }
        // The preview picture's key is built from the Sea palette's id.
        val pictureId = "palettePreview_$seaId"
        // A 40×30 bitmap filled with yellow; its centre pixel (20, 15) is checked after restore.
        mediaService.saveMedia(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }, pictureId)
        dataSource.addCollection(Collection(UUID.randomUUID(), dataSource.getPaletteList()!!.toList(), "Beach"))
        val backup = backupService.backup(File(app.filesDir, "backups/backup.zip"), true)!!
        // The palettes, the collection and the picture are all removed, so everything found after
        // restore comes from the archive.
        dataSource.removePalettes(dataSource.getPaletteList()!!.map { it.id })
        dataSource.removeCollections(dataSource.getCollectionsList()!!.map { it.id })
        mediaService.removeMedia(pictureId)
        assertTrue(dataSource.getPaletteList()!!.isEmpty())
        assertNull(mediaService.getMedia<Bitmap>(pictureId))

        assertTrue(backupService.restore(backup, true, true))
        val palettes = dataSource.getPaletteList()!!
        // Sand sorts before Sea, so palettes[0] is Sand and palettes[1] is the IMAGE palette Sea.
        assertEquals(listOf("Sand", "Sea"), palettes.map { it.name })
        assertEquals(listOf("#123456"), palettes[0].colors.map { it.color })
        assertEquals(PaletteType.IMAGE, palettes[1].typeEnum)
        val picture = mediaService.getMedia<Bitmap>(pictureId)!!
        assertEquals(Color.YELLOW, picture.getPixel(20, 15))
        // the collection links the restored palettes themselves
        assertTrue(dataSource.getCollectionsList()!!.single().palettes.zip(palettes).all { (a, b) -> a === b })

        val bytes = backup.readBytes()
        // The damaged archive keeps only the first half of the backup's bytes.
        val damaged = File(app.filesDir, "backups/damaged.zip").apply { writeBytes(bytes.copyOf(bytes.size / 2)) }
        // Restore must throw an IOException, and the palettes already in the store must stay as
        // they are.
        assertTrue(runCatching { backupService.restore(damaged, true, false) }.exceptionOrNull() is java.io.IOException)
        assertEquals(listOf("Sand", "Sea"), dataSource.getPaletteList()!!.map { it.name })
    }

    @Test
    fun anUpgradeThatCannotMoveAPictureFailsAndRunsAgainOnTheNextStart() {
        writeOldDatabase()
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("colors.db"), null).use { db ->
            db.execSQL("ALTER TABLE colors ADD COLUMN type INTEGER")
            db.execSQL("UPDATE colors SET type = 1")
            db.version = 3
        }
        // The two old pictures are images/image_1.png and images/image_2.png, each holding its own
        // text.
        for (id in 1..2) File(app.filesDir, "images/image_$id.png").apply { parentFile!!.mkdirs() }.writeText("picture $id")
        // a folder where the second picture is to be moved makes its move fail
        val inTheWay = File(app.filesDir, "media/media_data_2.png").apply { mkdirs() }
        // The result is discarded; the call is made only for what it does to the store before
        // migration starts.
        dataSource.getPaletteList()
        val statuses = mutableListOf<MigrationStatus>()
        val migrationService = app.getInstance<DatabaseMigrationService>("databaseMigrationService")
        migrationService.registerListener(object : DatabaseMigrationListener {
            override fun notify(status: MigrationStatus) { statuses += status }
        })
        migrationService.startMigration()
        repeat(100) {
            // Polling stops once the last reported status is SUCCESS or any later value in the
            // enum's declaration order, with at most 100 rounds of 50 ms.
            if (statuses.last() < MigrationStatus.SUCCESS) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(MigrationStatus.FAILED, statuses.last())

        // With the folder gone, the move can succeed. The helper is then opened, and it is
        // expected to leave previewImage set to 1 and 2 and both pictures moved.
        inTheWay.delete()
        SqliteDatabaseOpenHelper(app).writableDatabase.use { db ->
            db.rawQuery("SELECT previewImage FROM colors ORDER BY id", null).use {
                assertEquals(listOf(1L, 2L), generateSequence { if (it.moveToNext()) it.getLong(0) else null }.toList())
            }
        }
        assertEquals(listOf("picture 1", "picture 2"), (1..2).map { File(app.filesDir, "media/media_data_$it.png").readText() })
    }

    @Test
    fun picturesOfOneNameInTwoFoldersAreBothBackedUpAndRestored() {
        val backupService = app.getInstance<BackupService>("backupService")
        val mediaIndexStore = app.getInstance<MediaIndexStore>("mediaIndexStore")
        dataSource.getPaletteList()
        // Both files are named picture.png but sit in the folders first and second, so only their
        // folder tells them apart.
        val pictures = listOf("first", "second").map { File(app.filesDir, "$it/picture.png").apply { parentFile!!.mkdirs(); writeText(it) } }
        // Each picture is indexed under its folder name, so there are two index entries that point
        // to files of the same name.
        pictures.forEach { mediaIndexStore.saveIndex(it.parentFile!!.name, Bitmap::class.java, MediaStorageType.INTERNAL, Uri.fromFile(it)) }
        val backup = backupService.backup(File(app.filesDir, "backups/backup.zip"), true)!!
        pictures.forEach { it.delete() }

        assertTrue(backupService.restore(backup, true, true))
        // Restore must put each picture back with its own text instead of one file overwriting the
        // other.
        assertEquals(listOf("first", "second"), pictures.map { it.readText() })
    }

    @Test
    fun aBackupWhoseDatabaseCannotBeCopiedFailsToRestore() {
        val backupService = app.getInstance<BackupService>("backupService")
        dataSource.getPaletteList()
        // the archive holds a folder where the database file should be
        val backup = File(app.filesDir, "backups/backup.zip").apply { parentFile!!.mkdirs() }
        // The archive holds a single directory entry, realm.backup/, and no database file.
        ZipOutputStream(backup.outputStream()).use { it.putNextEntry(ZipEntry("realm.backup/")) }

        assertTrue(runCatching { backupService.restore(backup, true, false) }.exceptionOrNull() is IOException)
    }
}
