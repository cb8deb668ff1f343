/*
 * Upgrades data written by older schema versions. When the target version is below 4, it stamps
 * each palette row with its table's type code and moves legacy preview image files into media
 * storage. Each moved file gets a media row, and the palette's previewImage is pointed at that
 * row. All four setter-injected collaborators must be set before handle runs for such a version.
 */
package pl.torvitec.colorharmony.core.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import pl.torvitec.colorharmony.core.models.AlgorithmColorPalette;
import pl.torvitec.colorharmony.core.models.ImageColorPalette;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.handlers.AbstractDatabaseUpgradeHandler;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.database.schema.type.SQLiteTableHelper;
import pl.torvitec.media.services.MediaService;

public class DatabaseUpgradeHandler extends AbstractDatabaseUpgradeHandler {

    private Context context;
    private MediaService localBitmapService;
    private SQLiteConnection connection;
    private SQLiteTableHelper tableHelper;

    @Override
    public void handle(Integer newVersion) {

        // Versions 4 and above need nothing from this handler; a null newVersion would throw here
        // on unboxing.
        if (newVersion < 4) {
            SQLiteDatabase writableDatabase = connection.getWritableDatabase();
            try {

                ContentValues values = new ContentValues();
                // Rows with TYPE 0 belong to the algorithm palette table and rows with TYPE 1 to
                // the image palette table; each update writes that table's type code into
                // typeCode.
                SQLiteTable paletteTable = tableHelper.getOrCreateTable(AlgorithmColorPalette.class, writableDatabase);
                values.put("typeCode", paletteTable.getTypeCode());
                writableDatabase.update(paletteTable.getName(), values, "TYPE = 0", null);

                values = new ContentValues();
                SQLiteTable imageTable = tableHelper.getOrCreateTable(ImageColorPalette.class, writableDatabase);
                values.put("typeCode", imageTable.getTypeCode());
                writableDatabase.update(imageTable.getName(), values, "TYPE = 1", null);

                // Move old image files into media storage and link them to their palettes
                Cursor imagesCursor = writableDatabase.rawQuery("SELECT id FROM colors WHERE type = 1", null);
                try {
                while (imagesCursor.moveToNext()) {
                    // The palette id is reused as the media row id, which is why previewImage can
                    // be set to colorId below.
                    Long colorId = imagesCursor.getLong(0);
                    String fileName = "image_" + colorId + ".png";
                    // Legacy location: id 12 gives <files dir>/images/image_12.png. Palettes
                    // without such a file are left untouched.
                    String oldImagesDir = context.getFilesDir() + File.separator + "images" + File.separator + fileName;
                    File fileImage = new File(oldImagesDir);
                    if (fileImage.exists()) {
                        String code = "media_data_" + colorId;
                        File dest = new File(localBitmapService.getMediaUri(code).getPath());
                        moveFile(fileImage, dest);

                        ContentValues mediaValues = new ContentValues();
                        mediaValues.put("id", colorId);
                        mediaValues.put("version", 1);
                        mediaValues.put("mediaType", "image/png");
                        mediaValues.put("typeCode", "Bitmap");
                        mediaValues.put("data", code);
                        mediaValues.put("code", code);
                        writableDatabase.insertOrThrow("media", null, mediaValues);

                        ContentValues colorValues = new ContentValues();
                        colorValues.put("previewImage", colorId);
                        writableDatabase.update(imageTable.getName(), colorValues, "id=" + colorId, null);
                    }
                }
                } finally {
                    imagesCursor.close();
                }


            } catch (SQLException | InvalidConfigurationException | IOException e) {
                // Errors are only logged, so the caller never sees these failures, and nothing
                // here undoes changes made before the error.
                Log.e("DatabaseUpgradeHandler", "Can not upgrade database");
            }
        }
    }

    /**
     * Copies the source into the destination over file channels, then deletes the source. Missing
     * parent directories are created, and opening a FileOutputStream truncates any existing
     * destination content.
     */
    private void moveFile(File fromFile, File toFile) throws IOException {
        if (!toFile.exists()) {
            toFile.getParentFile().mkdirs();
            toFile.createNewFile();
        }

        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            toChannel = new FileOutputStream(toFile).getChannel();
            fromChannel = new FileInputStream(fromFile).getChannel();

            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            // The source channel is closed before the delete so the file is no longer held open;
            // the second close in finally has no effect on an already closed channel.
            fromChannel.close();
            fromFile.delete();

        } finally {
            if (fromChannel != null)
                fromChannel.close();

            if (toChannel != null)
                toChannel.close();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLocalBitmapService(MediaService localBitmapService) {
        this.localBitmapService = localBitmapService;
    }

    public void setConnection(SQLiteConnection connection) {
        this.connection = connection;
    }

    public void setTableHelper(SQLiteTableHelper tableHelper) {
        this.tableHelper = tableHelper;
    }
}
