/*
 * Resolves the media identifier held in a model's attribute column and turns it into a local file
 * through the media service. For a saved model it starts from a default id built from the table
 * name, the attribute name and the row id, then reads that column for the row and prefers any
 * non-empty stored value. An unsaved model yields null. The connection, type resolver and media
 * service are injected through setters and must be set before any lookup.
 */
package pl.torvitec.database.media;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import pl.torvitec.core.logger.Log;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.resolvers.impl.SQLiteModelTypeResolver;
import pl.torvitec.database.schema.type.ModelType;
import pl.torvitec.database.schema.type.impl.SQLiteTableImpl;
import pl.torvitec.media.services.MediaService;

public class ModelMediaHelper {

    private SQLiteConnection databaseConnection;
    private SQLiteModelTypeResolver modelTypeResolver;
    private MediaService mediaService;

    /**
     * Resolves the table type for the model and the attribute mapped to the field name, then
     * delegates to the three-argument overload.
     */
    public String getMediaId(Model model, String fieldName) {
        SQLiteTableImpl modelTable = modelTypeResolver.getType(model);
        return getMediaId(model, modelTable, modelTable.getAttributeForField(fieldName));
    }

    public String getMediaId(Model model, ModelType modelTable, ModelAttribute attribute) {
        String mediaId = null;

        // Unsaved models return null without touching the database.
        if (model.isSaved()) {
            // Default id used when the row or its column holds nothing, e.g. table "photo",
            // attribute "image", id 7 gives "photo_image_7".
            mediaId = generateId(model.getId(), modelTable, attribute);

            try {
                // allowDirty is true, so a value written inside a still-open transaction is
                // already visible here.
                SQLiteDatabase database = databaseConnection._getReadableDatabase(true, true);
                Cursor cursor = database.rawQuery("SELECT " + attribute.getName() +
                        " FROM " + modelTable.getName() +
                        " WHERE id=" + model.getId(), null);
                try {
                    // With no matching row, or an empty or null column value, the generated
                    // default stays.
                    if (cursor.moveToFirst()) {
                        String fileId =  cursor.getString(0);
                        if (!TextUtils.isEmpty(fileId)) {
                            mediaId = fileId;
                        }
                    }
                } finally {
                    cursor.close();
                }

            } catch (SQLiteException e) {
                // A failed query, such as one naming a column the table lacks, is only logged, and
                // the generated default is returned.
                Log.d(getClass().getSimpleName(), "Can not find media attribute for " + modelTable.getName());
            }
        }
        return mediaId;
    }

    public File getMediaFile(Model model, String fieldName) throws IOException{
        String mediaId = getMediaId(model, fieldName);
        return getMediaFile(mediaId);
    }

    public File getMediaFile(Model model, ModelType modelTable, ModelAttribute attribute) throws IOException {
        String mediaId = getMediaId(model, modelTable, attribute);
        return getMediaFile(mediaId);
    }

    /**
     * The file is built from the path part of the URI the media service gives for this id; whether
     * the file exists is not checked here.
     */
    public File getMediaFile(String mediaId) throws IOException {
        String targetFilePath = mediaService.getMediaUri(mediaId).getPath();
        return new File(targetFilePath);
    }

    public String generateId(long id, ModelType modelTable, ModelAttribute attribute) {
        return modelTable.getName() + "_" + attribute.getName() + "_" + id;
    }

    public void setDatabaseConnection(SQLiteConnection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    public void setModelTypeResolver(SQLiteModelTypeResolver modelTypeResolver) {
        this.modelTypeResolver = modelTypeResolver;
    }

    public void setMediaService(MediaService mediaService) {
        this.mediaService = mediaService;
    }
}
