/*
 * Runs reads, counts, saves and deletes of Model objects against SQLite, turning cursor rows into
 * models and models into rows. Reads go through getCursor into a lazy SQLiteIterator, whose
 * getModel call builds one model per row and follows reference, collection and custom-query
 * attributes down to the query's depth. Anything left unloaded is fetched later through
 * SQLiteModelContext. Saves run in one transaction that first saves or checks the referenced
 * models, then writes the row, its collection links and the ownership marks. Deletes read the
 * matching rows first so referenced rows and media files can be removed, then delete and notify
 * listeners. The changedData set is shared by saves, deletes and hasDataChanged, and every
 * collaborator must be injected through the setters before any of this runs.
 */
package pl.torvitec.database.executors.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.support.v4.database.CursorWindowCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.core.utils.ConcurrencyUtils;
import pl.torvitec.database.converters.impl.sql.Cursor2ValueConverter;
import pl.torvitec.database.converters.impl.sql.SQLiteModelConverter;
import pl.torvitec.database.enumerations.ModelStatus;
import pl.torvitec.database.executors.QueryExecutor;
import pl.torvitec.database.managers.impl.ModelChangeListenersManager;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.models.ModelHelper;
import pl.torvitec.database.populators.Populator;
import pl.torvitec.database.populators.impl.sql.SQLiteModelFieldPopulator;
import pl.torvitec.database.queries.CountQuery;
import pl.torvitec.database.queries.DeleteQuery;
import pl.torvitec.database.queries.Placeholder;
import pl.torvitec.database.queries.Query;
import pl.torvitec.database.queries.builders.AdvancedQueryBuilder;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.queries.builders.factory.QueryBuilderFactory;
import pl.torvitec.database.queries.builders.impl.ModelQueryBuilderImpl;
import pl.torvitec.database.queries.builders.inline.InlineWhereQueryBuilder;
import pl.torvitec.database.queries.impl.CompiledDeleteQuery;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.context.impl.DetachableModelContext;
import pl.torvitec.database.schema.resolvers.impl.SQLiteModelTypeResolver;
import pl.torvitec.database.schema.type.ModelType;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.database.schema.type.SQLiteTableHelper;
import pl.torvitec.media.services.MediaService;

public class SQLiteQueryExecutor implements QueryExecutor {
    /**
     * Passed as the last argument to every ConcurrencyUtils.forEach call that loads or saves
     * reference, collection and custom-query attributes.
     */
    public static final int CONCURRENCY_GRANULATION = 5;
    /**
     * Depth value that getModel never decrements, so recursion into references and collections
     * continues with no limit.
     */
    public static final int INFINITY_DEPTH = -1;
    /**
     * Depth passed when a single reference is loaded lazily, so getModel does not recurse into the
     * loaded model's own references unless its query forces composition.
     */
    public static final int NO_REFERENCES_DEPTH = 0;
    /**
     * Three bracketed groups joined by underscores, read by validateOwnership as owner type code,
     * owner id and attribute name; for example "[A]_[12]_[items]" gives A, 12 and items.
     */
    public static final Pattern OWNERSHIP_PATTERN = Pattern.compile("\\[(.+)]_\\[(.+)]_\\[(.+)]");

    private static final String TAG = "queryExecutor";

    protected Context context;
    protected Set<Class<? extends Model>> models;
    protected SQLiteTableHelper tableHelper;
    protected QueryBuilderFactory queryBuilderFactory;
    protected SQLiteModelTypeResolver modelTypeResolver;
    protected SQLiteModelConverter modelConverter;
    protected SQLiteModelFieldPopulator modelFieldPopulator;
    protected Cursor2ValueConverter cursor2ValueConverter;
    protected Populator<Model, Map<ModelAttribute, Object>> objectPopulator;
    protected Configuration configuration;
    protected SQLiteConnection databaseConnection;
    protected ModelChangeListenersManager modelChangeListenersManager;
    /**
     * Model classes flagged as changed since they were last checked; notifyDataChanged fills it
     * and hasDataChanged consumes it.
     */
    protected Set<Class<? extends Model>> changedData;
    protected MediaService mediaService;
    /**
     * Size of the cursor window in kilobytes; getCursor multiplies it by 1024 to get bytes.
     */
    protected int pageSize;

    /**
     * Only the model classes are recorded here; all collaborators arrive later through the
     * setters.
     */
    protected SQLiteQueryExecutor(Set<Class<? extends Model>> models) {
        this.models = models;
        changedData = new HashSet<>();
        // Seeding with every class makes the first hasDataChanged call for each class return true.
        changedData.addAll(models);
    }

    @Override
    public <M extends Model> Iterator<M> get(Query<M> query) {
        return getInternal(query);
    }

    @Override
    public <M extends Model> M getModel(Query<M> query) throws SQLiteException {
        SQLiteIterator<M> iterator = getInternal(query);
        M model = null;
        if (iterator.hasNext()) {
            model = iterator.next();
            iterator.close();
        }
        return model;
    }

    @Override
    public <M extends Model, C extends Collection<M>> C getModels(Query<M> query, C collection) throws SQLiteException {
        SQLiteIterator<M> iterator = getInternal(query);
        while (iterator.hasNext()) {
            collection.add(iterator.next());
        }
        return collection;
    }

    /**
     * Opening the readable database can fail; that error is logged and rethrown, while a failing
     * query gets exactly one retry after the table is prepared.
     */
    public <M extends Model> Cursor getCursor(Query<M> query) throws SQLiteException {
        SQLiteDatabase database;
        try {
            database = databaseConnection.getReadableDatabase();
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage(), e);
            throw e;
        }
        Cursor cursor;
        try {
            cursor = database.rawQuery(query.getSql(), query.getArgs());
        } catch (SQLiteException e) {
            Log.d(TAG, "Error during cursor fetching: " + e.getMessage() + ". Fixing and trying again...");
            // Creates or brings up to date the table for the query's model class so the retry can
            // succeed; a second failure propagates to the caller.
            tableHelper.getOrCreateTable(query.getModelClass(), database);
            cursor = database.rawQuery(query.getSql(), query.getArgs());
        }
        if (cursor instanceof SQLiteCursor) {
            SQLiteCursor sqLiteCursor = (SQLiteCursor) cursor;
            // Forward-only window filling is only available from Android P, so older versions keep
            // the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sqLiteCursor.setFillWindowForwardOnly(true);
            }
            // Replaces the cursor window with one sized from pageSize; for example pageSize 2048
            // gives a window of 2048 * 1024 = 2097152 bytes.
            sqLiteCursor.setWindow(CursorWindowCompat.create("executor", pageSize * 1024));
        }
        return cursor;
    }

    @Override
    public <M extends Model> int delete(DeleteQuery<M> query, boolean cascadeAll) {
        return deleteInternal(query, cascadeAll);
    }

    @Override
    public <M extends Model> long count(CountQuery<M> query) {
        return countInternal(query);
    }

    @Override
    public <M extends Model> long save(M model, boolean cascadeAll) {
        return saveInternal(model, cascadeAll);
    }

    /**
     * Asks every registered model class for rows that point to the given model and unions the
     * results; the HashSet drops models found through more than one class.
     */
    public Set<Model> getReferences(Model model, int depth) {
        Set<Model> modelReferences = new HashSet<>();
        for (Class<? extends Model> modelClass : models) {
            Set<? extends Model> references = getReferences(modelClass, model, depth);
            modelReferences.addAll(references);
        }
        return modelReferences;
    }

    public <T extends Model> Set<T> getReferences(Class<T> clazz, Model model, int depth) {
        return getReferencesInternal(clazz, model, depth);
    }

    @Override
    public <T extends Model> boolean hasDataChanged(Class<T> modelClass) {
        boolean result = changedData.contains(modelClass);
        changedData.remove(modelClass);
        return result;
    }

    @Override
    public <T extends Model> void notifyDataChanged(Class<T> modelClass) {
        changedData.add(modelClass);
        ModelType type = modelTypeResolver.getType(modelClass);
        SQLiteTable table = (SQLiteTable) type;
        ModelType masterType = table.getMasterType();
        if (masterType != null) {
            changedData.add(masterType.getModelClass());
        }
    }

    protected <M extends Model> SQLiteIterator<M> getInternal(Query<M> query) {
        Cursor cursor = getCursor(query);
        return new SQLiteIterator<M>(cursor, query);
    }

    /**
     * Counts through a read-only compiled statement that is closed in the finally block even when
     * the query fails.
     */
    protected <M extends Model> long countInternal(CountQuery<M> query) throws SQLiteException {
        try {
            SQLiteStatement statement = prepareStatement(query, false);
            try {
                return statement.simpleQueryForLong();
            } finally {
                statement.close();
            }
        } catch (SQLiteException e) {
            String message = e.getMessage();
            Log.d(TAG, message, e);
            // Errors whose message contains SQLITE_ERROR are reported as a count of 0; any other
            // SQLite error is rethrown after logging.
            if (message != null && message.contains("SQLITE_ERROR")) {
                return 0L;
            }
            throw e;
        }
    }

    /**
     * Compiles the query's SQL on the writable or readable database as requested and binds its
     * arguments; the caller owns the returned statement and must close it.
     */
    protected <M extends Model> SQLiteStatement prepareStatement(Query<M> query, boolean readWrite) {
        SQLiteDatabase database;
        try {
            database = readWrite ? databaseConnection.getWritableDatabase() : databaseConnection.getReadableDatabase();
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage(), e);
            throw e;
        }
        SQLiteStatement statement = database.compileStatement(query.getSql());
        // From Honeycomb on, every argument is bound as a string; older versions set the
        // statement's mBindArgs field by reflection instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            statement.bindAllArgsAsStrings(query.getArgs());
        } else {
            Field field = ReflectionUtils.findField(SQLiteStatement.class, "mBindArgs");
            if (field != null) {
                field.setAccessible(true);
                try {
                    field.set(statement, query.getArgs());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Can not set arguments for statement", e);
                }
            }
        }
        return statement;
    }

    /**
     * Deletes every link row of the owner in the collection's join table, so links can be
     * rewritten from scratch.
     */
    protected void removeCollectionReferences(SQLiteDatabase database, ModelQueryBuilderImpl.CollectionTable collectionTable, long modelId) {
        database.delete(collectionTable.getTableName(), collectionTable.getOwnerColumnName() + "=?", new String[]{String.valueOf(modelId)});
    }

    /**
     * Builds a query of the referenced class, inner-joined with the collection table on id =
     * reference column and filtered on owner column = modelId; the caller sets depth or sort and
     * compiles it.
     */
    protected ModelQueryBuilder getCollection(SQLiteTable type, ModelAttribute attribute, long modelId) {
        ModelQueryBuilderImpl.CollectionTable collectionTable = ModelQueryBuilderImpl.getCollectionTable(type, attribute);
        return queryBuilderFactory.getQueryBuilder(attribute.getReferenceClass())
                .joinInnerLegacy(collectionTable.getTableName())
                .on("id", collectionTable.getReferenceColumnName())
                .where(collectionTable.getOwnerColumnName())
                .equalTo(modelId);
    }

    /**
     * Finds models of clazz that refer to the given model, which must already have an id; only
     * attributes whose reference class equals the model's exact runtime class count, and
     * custom-query attributes are skipped.
     */
    protected <T extends Model> Set<T> getReferencesInternal(Class<T> clazz, Model model, int depth) {
        Class<? extends Model> modelClass = model.getClass();
        Long id = model.getId();
        if (id == null) {
            throw new IllegalStateException("Model has not been saved yet");
        }
        SQLiteTable type = (SQLiteTable) modelTypeResolver.getType(clazz);
        ModelQueryBuilder builder = queryBuilderFactory.getQueryBuilder(clazz);
        InlineWhereQueryBuilder whereQueryBuilder = null;
        int i = 1;
        for (ModelAttribute attribute: type.getAttributes()) {
            if (modelClass.equals(attribute.getReferenceClass()) && !attribute.hasProperty("custom_query")) {
                String fieldName = attribute.getName();
                // Each matching attribute gets its own join alias, "_1" for the first, "_2" for
                // the second, and each adds an id condition combined with OR.
                String joinAlias = "_" + i++;
                builder.join(fieldName, joinAlias);
                if (whereQueryBuilder != null) {
                    whereQueryBuilder = whereQueryBuilder.or("id").equalTo(id);
                } else {
                    whereQueryBuilder = builder.where("id").equalTo(id);
                }
            }
        }
        builder.depth(depth);
        // When no attribute of clazz points to this model class, no query is run and an empty set
        // is returned.
        if (whereQueryBuilder != null) {
            return getModels(builder.compile().getQuery(), new HashSet<T>());
        }
        return Collections.emptySet();
    }

    /**
     * Rows are read before the delete so their ids, references and media names are still
     * available; the database delete runs only after the cursor is consumed and closed.
     */
    protected <M extends Model> int deleteInternal(DeleteQuery<M> query, boolean cascadeAll) throws SQLiteException {
        SQLiteDatabase database;
        try {
            database = databaseConnection.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage(), e);
            throw e;
        }
        int deletedCount = 0;
        Cursor cursor = getCursor(query);
        if (cursor != null) {
            Set<Long> deletedIds = checkAndRemoveReferences(cursor, query, cascadeAll);
            cursor.close();
            deletedCount = deleteInternal(query, database);
            // Listener choice follows the id count: three ids fire notifyOnModelsRemoved once, one
            // id fires notifyOnModelRemoved, zero ids fire neither.
            if (deletedIds.size() > 1) {
                modelChangeListenersManager.notifyOnModelsRemoved(query.getModelClass(), deletedIds.toArray(new Long[deletedIds.size()]));
            } else if (deletedIds.size() > 0) {
                modelChangeListenersManager.notifyOnModelRemoved(query.getModelClass(), deletedIds.iterator().next());
            }
            // The class is flagged as changed whenever the cursor exists, even when no row
            // matched.
            notifyDataChanged(query.getModelClass());
        }
        return deletedCount;
    }

    /**
     * Deletes with the query's own table name, where clause and arguments, returning the number of
     * rows removed.
     */
    protected <M extends Model> int deleteInternal(DeleteQuery<M> query, SQLiteDatabase database) {
        return database.delete(query.getTable().getName(), query.getWhereClause(), query.getArgs());
    }

    protected void deleteMediaInternal(String fileName) {
        try {
            // An IOException from the media service is ignored, so a failed file removal does not
            // stop the surrounding delete.
            mediaService.removeMedia(fileName);
        } catch (IOException e) {

        }
    }

    /**
     * For each row, removes what depends on it before the row itself is deleted and returns the
     * row ids in cursor order.
     */
    protected <M extends Model> Set<Long> checkAndRemoveReferences(Cursor cursor, DeleteQuery<M> query, boolean cascadeAll) {
        int columnIndex = cursor.getColumnIndex("id");
        int typeCodeColumn = cursor.getColumnIndex("typeCode");
        Set<Long> ids = new LinkedHashSet<>();
        while (cursor.moveToNext()) {
            SQLiteTable type = query.getTable();
            try {
                // The row's typeCode can name a subtype table with more attributes than the
                // query's table; if the lookup fails or yields null, the query's table is used.
                String typeCode = cursor.getString(typeCodeColumn);
                SQLiteTable sqLiteTableByTypeCode = (SQLiteTable) modelTypeResolver.getTypeDependenciesManager().getType(typeCode);
                if (sqLiteTableByTypeCode != null) {
                    type = sqLiteTableByTypeCode;
                }
            } catch (Exception e) {
                Log.d(TAG, "Can not get typeCode", e);
            }
            long id = cursor.getLong(columnIndex);
            ids.add(id);
            for (ModelAttribute attribute : type.getAttributes()) {
                // Referenced rows are deleted only when cascading everything or when the attribute
                // is a composition; custom-query attributes have no column and are skipped.
                if ((cascadeAll || attribute.isPropertyTrue("composition")) && !attribute.hasProperty("custom_query")) {
                    if (attribute.isReference()) {
                        int referenceColumnIndex = cursor.getColumnIndex(attribute.getName());
                        // A reference column missing from the result set gives index -1, so that
                        // reference is left alone.
                        if (referenceColumnIndex > -1) {
                            Long referenceId = cursor.getLong(referenceColumnIndex);
                            AdvancedQueryBuilder<? extends Model> referenceDeleteQueryBuilder = queryBuilderFactory.getQueryBuilder(attribute.getReferenceClass());
                            referenceDeleteQueryBuilder.where("id").equalTo(referenceId);
                            DeleteQuery<? extends Model> referenceDeleteQuery = referenceDeleteQueryBuilder.compileDelete().getQuery();
                            // Recursion passes cascadeAll on, so a cascading delete walks the
                            // whole reference graph of the deleted rows.
                            deleteInternal(referenceDeleteQuery, cascadeAll);
                        }
                    } else if (attribute.isCollection()) {
                        // Collection members are found through the join table, then deleted one by
                        // one, each with its own recursive cascade.
                        ModelQueryBuilder collection = getCollection(type, attribute, id);
                        Cursor collectionCursor = getCursor(collection.compile().getQuery());
                        if (collectionCursor != null) {
                            int collectionRefColumnId = collectionCursor.getColumnIndex("id");
                            AdvancedQueryBuilder<? extends Model> deleteBuilder = queryBuilderFactory.getQueryBuilder(attribute.getReferenceClass());
                            // The delete is compiled once with a named placeholder, and each
                            // member id is bound to it before getQuery is called.
                            deleteBuilder.where("id").equalTo(Placeholder.forName("id"));
                            CompiledDeleteQuery<? extends Model> compiledDeleteQuery = deleteBuilder.compileDelete();
                            while (collectionCursor.moveToNext()) {
                                Long referencedId = collectionCursor.getLong(collectionRefColumnId);
                                compiledDeleteQuery.useVariable(Placeholder.forName("id"), referencedId);
                                deleteInternal(compiledDeleteQuery.getQuery(), cascadeAll);
                            }
                            collectionCursor.close();
                        }
                    }
                }
                // Media files are removed whether or not the attribute cascades, as long as the
                // column is present and not null.
                if (attribute.isMedia()) {
                    int mediaColumnIndex = cursor.getColumnIndex(attribute.getName());
                    if (mediaColumnIndex > -1) {
                        String fileName = cursor.getString(mediaColumnIndex);
                        if (fileName != null) {
                            deleteMediaInternal(fileName);
                        }
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Any exception skips setTransactionSuccessful, so endTransaction rolls back this model and
     * every model saved in cascade with it.
     */
    protected Long saveInternal(Model model, boolean cascadeAll) {
        Long modelId;
        SQLiteDatabase database = databaseConnection.getWritableDatabase();
        database.beginTransaction();
        try {
            modelId = saveInCurrentTransaction(database, model, model.getClass(), cascadeAll);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return modelId;
    }

    /**
     * Saves the model as well as it's references and sub-references.
     *
     * @return id of saved model
     */
    protected Long saveInCurrentTransaction(SQLiteDatabase database, Model model, Class<? extends Model> clazz, boolean cascadeAll) throws SQLiteException {
        // Order matters: referenced models are saved first so their ids can be written into this
        // row, and collection links are written after saveModel because a new model gets its id
        // only there.
        SQLiteTable type = tableHelper.getOrCreateTable(clazz, database); // type is created silently
        // Captured before saving, because saving makes the model count as saved and the listener
        // choice at the end depends on the earlier state.
        boolean newModel = !model.isSaved();
        List<ModelAttribute> simpleAttributes = new ArrayList<>();
        List<ModelAttribute> referencesAttributes = new ArrayList<>();
        List<ModelAttribute> collectionsAttributes = new ArrayList<>();
        ModelQueryBuilderImpl.splitAttributes(type, simpleAttributes, referencesAttributes, collectionsAttributes, new ArrayList<ModelAttribute>(), false);
        Map<String, Object> options = new HashMap<>();
        ContentValues values = modelConverter.convertTo((Class) clazz, model, simpleAttributes, options);
        Map<ModelAttribute, Long> references = null;
        Map<ModelAttribute, List<Long>> collectionReferences = null;
        // For an incomplete model, its reference columns never enter the values, so an update
        // leaves the stored references as they are and no links or ownership are rewritten.
        if (model.isComplete()) {
            references = saveAndCollectReferences(database, model, referencesAttributes, cascadeAll);
            collectReferences(values, references);
            collectionReferences = saveAndCollectCollectionReferences(database, model, collectionsAttributes, cascadeAll);
        }
        Date now = Calendar.getInstance().getTime();
        beforeSave(type, model, values, now);
        saveModel(database, model, type, values);
        afterSave(type, model, now);
        if (collectionReferences != null) {
            saveLinkToCollectionReferences(database, model, type, collectionReferences);
        }
        // Both maps exist only for a complete model, so ownership is updated only when references
        // were processed.
        if (references != null && collectionReferences != null) {
            updateOwnership(database, model, type, references, collectionReferences);
        }
        if (newModel) {
            modelChangeListenersManager.notifyOnModelCreated(model);
        } else {
            modelChangeListenersManager.notifyOnModelChanged(model);
        }
        notifyDataChanged(clazz);
        return model.getId();
    }

    /**
     * Writes each reference id into the column named after its attribute; a null id is written as
     * null, which clears the stored reference.
     */
    protected void collectReferences(ContentValues values, Map<ModelAttribute, Long> references) {
        for (Map.Entry<ModelAttribute, Long> referenceEntry : references.entrySet()) {
            values.put(referenceEntry.getKey().getName(), referenceEntry.getValue());
        }

    }

    /**
     * For composition attributes only, stamps each owned row's modelOwner column with a string
     * built from this model's type, id and attribute, which validateOwnership later parses.
     */
    protected void updateOwnership(SQLiteDatabase database, Model model, SQLiteTable type, Map<ModelAttribute, Long> references, Map<ModelAttribute, List<Long>> collectionReferences) {
        for (Map.Entry<ModelAttribute, List<Long>> collectionReference : collectionReferences.entrySet()) {
            ModelAttribute attribute = collectionReference.getKey();
            // An empty collection is skipped here because there is no owned row to stamp.
            if (attribute.isPropertyTrue("composition") && !collectionReference.getValue().isEmpty()) {
                SQLiteTable collectionCompositionType = tableHelper.getOrCreateTable(attribute.getReferenceClass(), database);
                Query<? extends Model> query = queryBuilderFactory.getQueryBuilder(attribute.getReferenceClass())
                        .where("id").in(collectionReference.getValue())
                        .compile().getQuery();
                ContentValues ownerValues = new ContentValues();
                ownerValues.put("modelOwner", ModelHelper.generateOwnerString(type, model.getId(), attribute));
                database.update(collectionCompositionType.getName(), ownerValues, query.getWhereClause(), null);
            }
        }
        for (Map.Entry<ModelAttribute, Long> reference : references.entrySet()) {
            ModelAttribute attribute = reference.getKey();
            if (attribute.isPropertyTrue("composition")) {
                SQLiteTable compositionType = tableHelper.getOrCreateTable(attribute.getReferenceClass(), database);
                Query<? extends Model> query = queryBuilderFactory.getQueryBuilder(attribute.getReferenceClass())
                        .where("id").equalTo(reference.getValue())
                        .compile().getQuery();
                ContentValues ownerValues = new ContentValues();
                ownerValues.put("modelOwner", ModelHelper.generateOwnerString(type, model.getId(), attribute));
                database.update(compositionType.getName(), ownerValues, query.getWhereClause(), null);
            }
        }
    }

    /**
     * A model with an id is updated by id; otherwise the row is inserted and the new row id
     * becomes the model's id.
     */
    protected void saveModel(SQLiteDatabase database, Model model, SQLiteTable type, ContentValues values) {
        if (model.getId() != null) {
            database.update(type.getName(), values, "id = ?", new String[]{model.getId().toString()});
        } else {
            // insertOrThrow raises on failure instead of returning -1, which aborts the
            // surrounding transaction.
            ModelHelper.setId(model, database.insertOrThrow(type.getName(), null, values));
        }

    }

    /**
     * Rewrites each collection's links: all existing link rows are deleted, then one row per id is
     * inserted in list order, so an empty list just clears the collection.
     */
    protected void saveLinkToCollectionReferences(SQLiteDatabase database, Model model, SQLiteTable type, Map<ModelAttribute, List<Long>> collectionReferences) {
        if (collectionReferences != null) {
            for (Map.Entry<ModelAttribute, List<Long>> collectionEntry : collectionReferences.entrySet()) {
                ModelQueryBuilderImpl.CollectionTable collectionTable = ModelQueryBuilderImpl.getCollectionTable(type, collectionEntry.getKey());
                removeCollectionReferences(database, collectionTable, model.getId());
                List<Long> value = collectionEntry.getValue();
                if (!value.isEmpty()) {
                    for (Long ref : value) {
                        ContentValues collectionValues = new ContentValues();
                        collectionValues.put(collectionTable.getOwnerColumnName(), model.getId());
                        collectionValues.put(collectionTable.getReferenceColumnName(), ref);
                        database.insertOrThrow(collectionTable.getTableName(), null, collectionValues);
                    }
                }
            }
        }
    }

    /**
     * Saves referenced collection models and generates map with ids of saved models and their attributes.
     */
    protected Map<ModelAttribute, List<Long>> saveAndCollectCollectionReferences(final SQLiteDatabase database, final Model model, List<ModelAttribute> referencesAttributes, final boolean cascadeAll) {
        // Attributes not marked as fetched are absent from the map, so their links stay untouched
        // in the database.
        final Map<ModelAttribute, List<Long>> collectionReferences;
        collectionReferences = new HashMap<>();
        ConcurrencyUtils.forEach(referencesAttributes, new ConcurrencyUtils.ParallelTask<ModelAttribute>() {
            @Override
            public void execute(ModelAttribute attribute) {
                if (model.getModelContext().isAttributeFetched(attribute.getName())) {
                    if (attribute.isValid()) {
                        Object value = attribute.getValue(model);
                        // A null or non-collection value maps to an empty list, which later clears
                        // all links of that attribute.
                        if (value == null || !(value instanceof Collection)) {
                            collectionReferences.put(attribute, Collections.<Long>emptyList());
                        } else {
                            List<Model> collection = (List<Model>) value;
                            List<Long> collectionIds = new ArrayList<>(collection.size());
                            for (Model collectionModel : collection) {
                                // Cascaded items are saved with cascadeAll true, so their whole
                                // subtree is saved; otherwise each item must already have an id or
                                // the whole save fails.
                                if (cascadeAll || attribute.isPropertyTrue("composition")) { // if model is composite, just save it referenced models
                                    Long modelId = saveInCurrentTransaction(database, collectionModel, attribute.getReferenceClass(), true);
                                    collectionIds.add(modelId);
                                } else { // if model is independent, it has to be already saved
                                    if (collectionModel.getId() == null) {
                                        throw new IllegalStateException("Referenced model has not been saved yet: " + attribute.getName());
                                    } else {
                                        collectionIds.add(collectionModel.getId());
                                    }
                                }
                            }
                            collectionReferences.put(attribute, collectionIds);
                        }
                    }
                    // For a model not yet saved, the attribute is marked fetched so its value
                    // counts as loaded rather than being fetched lazily later.
                    if (!model.isSaved()) {
                        model.getModelContext().markAttributeAsFetched(attribute.getName());
                    }
                }
            }
        }, CONCURRENCY_GRANULATION);
        return collectionReferences;
    }

    /**
     * Saves referenced models and generate map with ids of saved models and their attributes.
     */
    protected Map<ModelAttribute, Long> saveAndCollectReferences(final SQLiteDatabase database, final Model model, List<ModelAttribute> referencesAttributes, final boolean cascadeAll) {
        // Only fetched attributes are considered; an unfetched one is left out of the map, so its
        // stored column stays unchanged.
        final Map<ModelAttribute, Long> references;
        references = new HashMap<>();
        ConcurrencyUtils.forEach(referencesAttributes, new ConcurrencyUtils.ParallelTask<ModelAttribute>() {
            @Override
            public void execute(ModelAttribute attribute) {
                if (model.getModelContext().isAttributeFetched(attribute.getName())) {
                    if (attribute.isValid()) {
                        Model submodel = (Model) attribute.getValue(model);
                        if (submodel != null) {
                            // Composition or cascade saves the submodel in the same transaction
                            // with cascadeAll true; an independent submodel must already have an
                            // id.
                            if (cascadeAll || attribute.isPropertyTrue("composition")) {
                                Long modelId = saveInCurrentTransaction(database, submodel, attribute.getReferenceClass(), true);
                                references.put(attribute, modelId);
                            } else {
                                if (submodel.getId() == null) {
                                    throw new IllegalStateException("Referenced model has not been saved yet: " + attribute.getName());
                                } else {
                                    references.put(attribute, submodel.getId());
                                }
                            }
                        } else {
                            // A null submodel is recorded as a null id, which collectReferences
                            // writes as null and so clears the reference column.
                            references.put(attribute, null);
                        }
                    }
                    if (!model.isSaved()) {
                        model.getModelContext().markAttributeAsFetched(attribute.getName());
                    }
                }
            }
        }, CONCURRENCY_GRANULATION);
        return references;
    }

    protected void beforeSave(SQLiteTable type, Model model, ContentValues values, Date now) {
        // The stored version is one above the model's, matching the increment afterSave applies to
        // the in-memory model.
        values.put("version", model.getVersion() + 1);
        values.put("modelStatus", ModelStatus.SAVED.name());
        // Dates are formatted with the configured "database.date.format" pattern in the English
        // locale, so the stored text does not depend on the device locale.
        String dateFormat = configuration.getString("database.date.format");
        String date = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(now);
        // creationTime is written only for a model not saved before, so updates keep the stored
        // creation time.
        if (!model.isSaved()) {
            values.put("creationTime", date);
        }
        values.put("modificationTime", date);
        // The typeCode column lets reads and deletes find the exact subtype table for this row.
        values.put("typeCode", type.getTypeCode());
    }

    /**
     * Mirrors into the model what beforeSave wrote into the row: modification time, incremented
     * version and SAVED status; creation time is set only while the version read here is below 2.
     */
    protected void afterSave(SQLiteTable type, Model model, Date now) {
        if (model.getVersion() < 2) {
            ModelHelper.setModelCreationTime(model, now);
        }
        ModelHelper.setModelModificationTime(model, now);
        ModelHelper.setVersion(model, model.getVersion() + 1);
        ModelHelper.setStatus(model, ModelStatus.SAVED);
    }

    /**
     * Builds one model from the cursor's current row, using the subtype table named by typeCode
     * when there is one, then loads related attributes as far as the query's depth allows.
     */
    protected <M extends Model> M getModel(Cursor results, final Query<M> query) {
        SQLiteTable type = query.getTable();

        try {
            String typeCode = results.getString(results.getColumnIndex("typeCode"));
            SQLiteTable sqLiteTableByTypeCode = (SQLiteTable) modelTypeResolver.getTypeDependenciesManager().getType(typeCode);
            if (sqLiteTableByTypeCode != null) {
                type = sqLiteTableByTypeCode;
            }
        } catch (Exception e) {
            Log.d(TAG, "Can not get typeCode", e);
        }

        List<ModelAttribute> simpleAttributes = query.getSimpleAttributes();
        List<ModelAttribute> referenceAttributes = query.getReferenceAttributes();
        List<ModelAttribute> collectionAttributes = query.getCollectionAttributes();
        List<ModelAttribute> customQueryAttributes = query.getCustomQueryAttributes();
        // With all columns selected and a subtype table found, the attribute lists come from the
        // subtype, so its extra columns are also converted.
        if (query.isAllColumns() && query.getTable() != type) {
            simpleAttributes = new ArrayList<>();
            referenceAttributes = new ArrayList<>();
            collectionAttributes = new ArrayList<>();
            customQueryAttributes = new ArrayList<>();
            ModelQueryBuilderImpl.splitAttributes(type, simpleAttributes, referenceAttributes, collectionAttributes, customQueryAttributes, true);
        }
        final Model model = modelConverter.convertFrom(type.getModelClass(), results, simpleAttributes, new HashMap<String, Object>());
        int nextDepth = query.getDepth();
        boolean recursive = true;
        // Depth is consumed one level per step: depth 2 recurses and passes 1 on; depth 1 passes
        // 0, so referenced models load without their own references; depth 0 does not recurse.
        if (nextDepth != INFINITY_DEPTH) {
            if (nextDepth <= 0) {
                recursive = false;
            }
            --nextDepth;
        }
        // At the depth limit, forceComposition still loads composition attributes but skips all
        // others, custom queries included.
        final boolean onlyComposition = (!recursive && query.isForceComposition());

        // Without recursion the model is marked incomplete, which makes a later save skip its
        // references and collections.
        if (!recursive && !onlyComposition) {
            ModelHelper.setModelComplete(model, false);
        } else {
            final Map<ModelAttribute, Object> references = new HashMap<>();
            final int stepDepth = nextDepth;
            final SQLiteTable stepTable = type;
            // The parallel tasks all write into the one references map, and it is applied to the
            // model in a single populate call afterwards.
            ConcurrencyUtils.forEach(referenceAttributes, new ConcurrencyUtils.ParallelTask<ModelAttribute>() {
                @Override
                public void execute(ModelAttribute attribute) {
                    if (!onlyComposition || attribute.isPropertyTrue("composition")) {
                        Model attributeValue = getReferenceAttribute(attribute, results, stepDepth);
                        if (attributeValue != null) {
                            references.put(attribute, attributeValue);
                        }
                        // The attribute is marked fetched even when no referenced row was found.
                        model.getModelContext().markAttributeAsFetched(attribute.getName());
                    }
                }
            }, CONCURRENCY_GRANULATION);
            ConcurrencyUtils.forEach(collectionAttributes, new ConcurrencyUtils.ParallelTask<ModelAttribute>() {
                @Override
                public void execute(ModelAttribute attribute) {
                    if (!onlyComposition || attribute.isPropertyTrue("composition")) {
                        List<Model> submodels = getCollectionAttribute(attribute, stepTable, model, stepDepth);
                        // The collection is stored even when empty, so the model gets an empty
                        // list instead of no value.
                        references.put(attribute, submodels);
                        model.getModelContext().markAttributeAsFetched(attribute.getName());
                    }
                }
            }, CONCURRENCY_GRANULATION);
            if (!onlyComposition) {
                ConcurrencyUtils.forEach(customQueryAttributes, new ConcurrencyUtils.ParallelTask<ModelAttribute>() {
                    @Override
                    public void execute(ModelAttribute attribute) {
                        Object value = getCustomAttribute(attribute, model);
                        if (value != null) {
                            references.put(attribute, value);
                        }
                        model.getModelContext().markAttributeAsFetched(attribute.getName());
                    }
                }, CONCURRENCY_GRANULATION);
            }
            if (!references.isEmpty()) {
                objectPopulator.populate(model, references);
            }
        }
        // Runs before the context is replaced, and may clear the owner if the owner no longer
        // links to this model.
        validateOwnership(model);
        // The new context keeps the values fetched so far, the resolved table and the remaining
        // depth, and loads missing attributes on demand.
        ModelHelper.setModelContext(model, new SQLiteModelContext(model, type, nextDepth));
        return (M) model;
    }

    /**
     * Loads the referenced model by the id in the attribute's column with the given depth; a
     * column missing from the result set yields null, and getModel also returns null when no row
     * has that id.
     */
    protected Model getReferenceAttribute(ModelAttribute attribute, Cursor results, int depth) {
        Model reference;
        int attributeColumnIndex = results.getColumnIndex(attribute.getName());
        if (attributeColumnIndex > -1) {
            Long selectedId = results.getLong(attributeColumnIndex);
            reference = getModel(queryBuilderFactory
                    .getQueryBuilder((Class<? extends Model>) attribute.getReferenceClass())
                    .whereId(selectedId)
                    .depth(depth)
                    .compile()
                    .getQuery());
        } else {
            reference = null;
        }
        return reference;
    }

    /**
     * Loads collection members through the join table at the given depth; an optional sort_ref
     * property is passed to sort, and the LinkedList keeps the cursor's order.
     */
    protected <M extends Model> LinkedList<Model> getCollectionAttribute(ModelAttribute attribute, SQLiteTable type, M model, int depth) {
        ModelQueryBuilder collection = getCollection(type, attribute, model.getId());
        collection.depth(depth);
        if (attribute.hasProperty("sort_ref")) {
            String sortRef = (String) attribute.getProperty("sort_ref");
            collection.sort(sortRef);
        }
        return getModels(collection.compile().getQuery(), new LinkedList<Model>());
    }

    /**
     * Runs the attribute's custom_query SQL and returns only the first resulting model; if the SQL
     * contains "?", the model id is bound as its only argument, otherwise no arguments are passed.
     */
    protected <M extends Model> Object getCustomAttribute(ModelAttribute attribute, M model) {
        return getModel(queryBuilderFactory
                .getQueryBuilder(attribute.getReferenceClass())
                .rawQuery((String) attribute.getProperty("custom_query"), ((String) attribute.getProperty("custom_query")).contains("?") ? // checks if model id is needed
                        new String[]{String.valueOf(model.getId())} : null)
                .getQuery());
    }

    /**
     * Loads one attribute on demand: custom-query attributes are checked first, then simple,
     * reference and collection ones, and any other kind throws IllegalStateException.
     */
    protected <M extends Model> Object getLazyAttributeValue(M model, SQLiteTable current, ModelAttribute field) {
        String fieldName = field.getName();
        Object value = null;
        if (field.hasProperty("custom_query")) {
            value = getCustomAttribute(field, model);
        } else if (field.isSimple()) {
            // Selects just this column of this model's row; the field populator writes the value
            // into the model, and it is read back from the fetched attributes map.
            Cursor cursor = queryBuilderFactory
                    .getQueryBuilder((Class<? extends Model>) model.getClass())
                    .columns(field.getName())
                    .whereId(model.getId())
                    .toCursor();
            if (cursor.moveToNext()) {
                Map<String, Object> options = new HashMap<>();
                options.put("_current_type", current);
                options.put("_current_context", context);
                modelFieldPopulator.populateFrom(cursor, current, model, field, options);
                value = model.getModelContext().getFetchedAttributes().get(fieldName);
            }
            cursor.close();
        } else if (field.isReference()) {
            Cursor cursor = queryBuilderFactory
                    .getQueryBuilder((Class<? extends Model>) model.getClass())
                    .columns(field.getName())
                    .whereId(model.getId())
                    .toCursor();
            if (cursor.moveToNext()) {
                // The referenced model is loaded without following its own references.
                Model submodel = getReferenceAttribute(field, cursor, NO_REFERENCES_DEPTH);
                value = submodel;

            }
            cursor.close();
        } else if (field.isCollection()) {
            // Collection members are loaded at depth 0, so their own references are not followed.
            value = getCollectionAttribute(field, current, model, 0);
        } else {
            throw new IllegalStateException("Cannot resolve attribute's modelType - " + fieldName);
        }

        return value;
    }

    /**
     * Checks that the owner recorded in modelOwner still links to this model and clears it
     * otherwise; an empty owner or one not matching the pattern is left as it is.
     */
    protected <M extends Model> void validateOwnership(M model) {
        if (!TextUtils.isEmpty(model.getModelOwner())) {
            String modelOwner = model.getModelOwner();
            Matcher matcher = OWNERSHIP_PATTERN.matcher(modelOwner);
            if (matcher.find()) {
                String modelTypeCode = matcher.group(1);
                String ownerIdString = matcher.group(2);
                String attributeName = matcher.group(3);
                SQLiteTable ownerType = (SQLiteTable) modelTypeResolver.getTypeDependenciesManager().getType(modelTypeCode);
                ModelAttribute field = ownerType.getColumn(attributeName);
                // A non-numeric id group makes Long.parseLong throw NumberFormatException.
                long ownerId = Long.parseLong(ownerIdString);
                long count = 0;
                // For a collection, the owner's rows are joined through the collection and matched
                // on this model's id; for a reference, the owner's column must equal this model's
                // id.
                if (field.isCollection()) {
                    count = queryBuilderFactory.getQueryBuilder(ownerType.getModelClass())
                            .where("id").equalTo(ownerId)
                            .join(attributeName)
                            .where("id").equalTo(model.getId())
                            .count();
                } else if (field.isReference()) {
                    count = queryBuilderFactory.getQueryBuilder(ownerType.getModelClass())
                            .where("id").equalTo(ownerId)
                            .and(attributeName).equalTo(model.getId())
                            .count();
                }
                // A count of zero clears the owner, which also happens when the attribute is
                // neither a collection nor a reference, since the count stays 0.
                if (count < 1) {
                    ModelHelper.setOwner(model, null);
                }
            }
        }
    }

    /**
     * None of the injected collaborators is checked for null, so each must be set before an
     * operation that uses it runs.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setDatabaseConnection(SQLiteConnection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    public void setQueryBuilderFactory(QueryBuilderFactory queryBuilderFactory) {
        this.queryBuilderFactory = queryBuilderFactory;
    }

    public void setModelTypeResolver(SQLiteModelTypeResolver modelTypeResolver) {
        this.modelTypeResolver = modelTypeResolver;
    }

    public void setTableHelper(SQLiteTableHelper tableHelper) {
        this.tableHelper = tableHelper;
    }

    public void setModelConverter(SQLiteModelConverter modelConverter) {
        this.modelConverter = modelConverter;
    }

    public void setModelFieldPopulator(SQLiteModelFieldPopulator modelFieldPopulator) {
        this.modelFieldPopulator = modelFieldPopulator;
    }

    public void setCursor2ValueConverter(Cursor2ValueConverter cursor2ValueConverter) {
        this.cursor2ValueConverter = cursor2ValueConverter;
    }

    public void setObjectPopulator(Populator<Model, Map<ModelAttribute, Object>> objectPopulator) {
        this.objectPopulator = objectPopulator;
    }

    public void setMediaService(MediaService mediaService) {
        this.mediaService = mediaService;
    }

    public void setModelChangeListenersManager(ModelChangeListenersManager modelChangeListenersManager) {
        this.modelChangeListenersManager = modelChangeListenersManager;
    }

    /**
     * Kilobytes per cursor window; it must be set before the first read, or getCursor creates a
     * zero-sized window.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    protected interface AfterSaveEnhancer {
        void enhance(SQLiteTable type, Model model, Date now);
    }

    protected interface BeforeSaveEnhancer {
        void enhance(SQLiteTable type, Model model, ContentValues values, Date now);
    }

    /**
     * Model context installed by getModel that serves attributes from the values fetched so far
     * and loads the rest lazily from the database.
     */
    protected class SQLiteModelContext extends DetachableModelContext {
        private SQLiteTable type;

        public SQLiteModelContext(Model model, SQLiteTable type, int depth) {
            super(model, type, depth);
            this.type = type;
            // Starts from the previous context's fetched values and names, so attributes loaded
            // during the read stay available.
            this.cache = model.getModelContext().getFetchedAttributes();
            this.fetchedAttributes = model.getModelContext().getFetchedAttributesNames();
        }

        @Override
        public <T> T getAttribute(String fieldName) {
            T value;
            // The check is on the cache's keys, so a value cached as null counts as loaded and is
            // not queried again.
            if (cache.containsKey(fieldName)) {
                value = super.getAttribute(fieldName);
            } else {
                ModelAttribute field = type.getAttributeForField(fieldName);
                // A miss is resolved through getLazyAttributeValue, then cached and marked fetched
                // so later reads of that field skip the database.
                value = (T) getLazyAttributeValue(model, type, field);
                cache.put(fieldName, value);
                markAttributeAsFetched(fieldName);
            }
            return value;
        }
    }

    /**
     * Iterator over cursor rows that turns each row into a model through getModel and closes the
     * cursor when the rows run out.
     */
    protected class SQLiteIterator<T extends Model> implements Iterator<T> {
        private Cursor cursor;
        private Query<T> query;

        public SQLiteIterator(Cursor cursor, Query<T> query) {
            this.cursor = cursor;
            this.query = query;
        }

        @Override
        public boolean hasNext() {
            if (cursor == null) {
                return false;
            }
            boolean hasNext;
            try {
                // True while rows exist and the cursor is not on the last one; with 3 rows,
                // positions -1, 0 and 1 give true and position 2 gives false, and the cursor is
                // then closed.
                hasNext = cursor.getCount() > 0 && !cursor.isLast();
                if (!hasNext) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } catch (SQLiteBlobTooBigException e) {
                if (cursor instanceof SQLiteCursor) {
                    Log.e(TAG, "Blob too big. Window size: " + pageSize, e);
                }
                throw e;
            } catch (SQLiteException e) {
                String message = e.getMessage();
                Log.e(TAG, "Cannot fetch row for query: " + query.getSql(), e);
                // SQLite errors containing SQLITE_ERROR end the iteration with false; all other
                // SQLite errors are rethrown.
                if (message == null || !message.contains("SQLITE_ERROR")) {
                    throw e;
                }
                return false;
            }
            return hasNext;
        }

        @Override
        public T next() {
            if (cursor == null) {
                throw new IndexOutOfBoundsException();
            }
            // Moves to the next row and converts it; when there is none, the cursor is closed and
            // IndexOutOfBoundsException is thrown.
            if (cursor.moveToNext()) {
                return getModel(cursor, query);
            } else {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                throw new IndexOutOfBoundsException();
            }
        }

        @Override
        public void remove() {

        }

        /**
         * Safe to call more than once; getModel uses it to release the cursor after reading only
         * the first row.
         */
        public void close() {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
