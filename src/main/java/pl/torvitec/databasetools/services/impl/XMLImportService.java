package pl.torvitec.databasetools.services.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.impl.ModelQueryBuilderImpl;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.resolvers.impl.SQLiteModelTypeResolver;
import pl.torvitec.database.schema.type.ModelType;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.database.schema.type.SQLiteTableHelper;
import pl.torvitec.database.services.impl.LocalModelService;
import pl.torvitec.databasetools.converters.String2ContentValuesConverter;
import pl.torvitec.databasetools.exceptions.ImportException;
import pl.torvitec.databasetools.services.ImportService;
import pl.torvitec.databasetools.utils.XmlUtils;

/**
 * <p/>
 * {@link ImportService} implementation for importing SQLite database from xml source. Database xml
 * format is torvitec specific format for storing SQLite database in xml data.
 * <p/>
 *
 * @see String2ContentValuesConverter
 * @see SQLiteConnection
 * @see SQLiteModelTypeResolver
 */
public class XMLImportService implements ImportService {

    /**
     * databaseConnection
     */
    private SQLiteConnection databaseConnection;

    /**
     * model type resolver
     */
    private SQLiteModelTypeResolver modelTypeResolver;

    /**
     * database helper used to resolve database tables
     */
    private SQLiteTableHelper tableHelper;

    /**
     * converter
     */
    private String2ContentValuesConverter string2ContentValuesConverter;

    /**
     * application configuration
     */
    private Configuration configuration;

    /**
     * model service
     */
    private LocalModelService modelService;

    /**
     * optional model set - 'light' import definition
     */
    private Set<Class<? extends Model>> models;

    /**
     * application context
     */
    private Context context;

    /**
     * Sets only the context. Every collaborator must be supplied through the setters before
     * importing.
     */
    @Deprecated
    public XMLImportService(Context context) {
        this.context = context;
    }

    /**
     * getter method returning instance of this class from torvitec context
     */
    public static XMLImportService getInstance() {
        try {
            // Looks up the "xmlImportService" instance. A context failure is reported as a
            // configuration error.
            return (XMLImportService) Torvitec.getDefault().getContextManager().getInstance("xmlImportService");
        } catch (TorvitecContextException e) {
            throw new InvalidConfigurationException("Can not use local database in current configuration");
        }
    }

    @Override
    public int insert(InputStream xmlStream) throws ImportException, InvalidConfigurationException {
        return insert(xmlStream, false);
    }

    @Override
    public int insert(InputStream xmlStream, boolean cleanTable) throws ImportException, InvalidConfigurationException {
        return insertOrUpdate(xmlStream, true, cleanTable);
    }

    @Override
    public int update(InputStream xmlStream) throws ImportException, InvalidConfigurationException {
        return insertOrUpdate(xmlStream, false, false);
    }

    /**
     * imports data to database, inserts or updates them.
     *
     * @param xmlStream   input xml data
     * @param insert      should data be inserted or updated
     * @param cleanTables should tables be cleaned before inserting data
     * @return returns count of inserted elements
     * @throws ImportException is thrown when import goes wrong
     * @throws InvalidConfigurationException is thrown when import is misconfigured
     */
    protected int insertOrUpdate(InputStream xmlStream, boolean insert, boolean cleanTables) throws ImportException, InvalidConfigurationException {
        int inserted = 0;
        // The whole import runs in one transaction. It commits only if setTransactionSuccessful is
        // reached, so any exception, including ImportException from deep recursion, rolls back
        // every table.
        SQLiteDatabase db = databaseConnection.getWritableDatabase();
        db.beginTransaction();
        try {
            DocumentBuilderFactory builderFactory =
                    DocumentBuilderFactory.newInstance();
            try {
                // reject DTDs so that external entities are never resolved
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser doesn't support this feature
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(xmlStream);
            // Merges adjacent text nodes, so getTextContent on a field element returns one value
            // rather than fragments.
            document.getDocumentElement().normalize();
            Element rootEl = document.getDocumentElement();
            String dbName = rootEl.getNodeName();
            // The root element name must equal the configured database.name unless
            // import.ignore.database.name is true.
            if(!(dbName.equals(configuration.getString("database.name")))
                && !configuration.getBoolean("import.ignore.database.name", false))
                throw new ImportException("Data for database \"" + dbName + "\" can not be applied to \"" + configuration.getString("database.name") + "\"");
            // if models set for import is not null - get it models types and resolve dependencies
            if (models != null) {
                // A null model set means the types already registered with the resolver are used
                // as they are.
                modelTypeResolver.initializeTypes(models);
            }
            // Tables are imported in this set's iteration order.
            Set<Class<? extends Model>> typeOrder = modelTypeResolver.getTypeDependenciesManager().getAllObjects();
            inserted = importTables(db, rootEl, typeOrder, insert, cleanTables);
            db.setTransactionSuccessful();

        } catch (ParserConfigurationException e) {
            throw new ImportException(e);
        } catch (SAXException e) {
            throw new ImportException(e);
        } catch (IOException e) {
            throw new ImportException(e);
        } finally {
            db.endTransaction();
        }
        return inserted;
    }

    /**
     * imports data from xml element to set of database tables representing modelTypes from modelTypes parameter
     * @param db database connection
     * @param rootEl root element xml data source
     * @param modelClasses set of classes to be inserted -
     * @param insert should data be inserted ir updated
     * @param cleanTables should table be cleaned before inserting
     * @return returns number of inserted elements
     * @throws ImportException is thrown when import goes wrong
     */
    @SuppressWarnings("unchecked")
    protected int importTables(SQLiteDatabase db, Element rootEl, Set<Class<? extends Model>> modelClasses, boolean insert, boolean cleanTables) throws ImportException {
        int count = 0;
        for (Class<? extends Model> modelClass : modelClasses) {
            // The table is created if missing, even when the XML holds no elements for it.
            SQLiteTable table = tableHelper.getOrCreateTable(modelClass, db);
            List<Node> nodes = XmlUtils.getDirectChildrenByName(rootEl, table.getTypeCode());
            // Types with no matching elements are neither cleaned nor notified.
            if (!nodes.isEmpty()) {
                if (cleanTables) {
                    String typeCode = table.getTypeCode();
                    String tableName = table.getName();
                    // Deletes only rows of this type code, so other types sharing the table keep
                    // their rows.
                    String where = "typeCode = ?";
                    String[] whereArgs = {typeCode};
                    try {
                        db.delete(tableName, where, whereArgs);
                        modelService.notifyDataChanged((Class<? extends Model>) modelClass);

                    } catch (SQLiteException e) {
                        throw new InvalidConfigurationException("Can't clean table "
                                + typeCode + ", details: " + e.getMessage());
                    }
                }
                for (Node node : nodes) {
                    try {
                        // Text and comment nodes are skipped and not counted. The count covers
                        // top-level elements only, not nested references or collection items.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element emptyElement = (Element) node;
                            // Skip empty element
                            if (emptyElement.hasAttribute("empty") && Boolean.parseBoolean(emptyElement.getAttribute("empty"))) {
                                continue;
                            }
                            Element currentChild = (Element) node;
                            importElement(db, table, currentChild, insert);
                            ++count;
                        }
                    } catch (SQLiteException e) {
                        // Import failures become ImportException, which ends the transaction
                        // without committing.
                        throw new ImportException("Can't import data, details: " + e.getMessage());
                    } catch (NumberFormatException e) {
                        throw new ImportException("Can't import data, details: " + e.getMessage());
                    } catch (ConversionException e) {
                        throw new ImportException("Can't import data, details: " + e.getMessage());
                    }
                }
                modelService.notifyDataChanged((Class<? extends Model>) modelClass);
            }
        }
        return count;
    }


    /**
     * Writes one element and returns its row id. An existing row referenced only by attributes is
     * left untouched, so a nested element can point at a stored row without changing it.
     */
    protected long importElement(SQLiteDatabase db, SQLiteTable table, Element element, boolean insert) throws ImportException {
        boolean update = false;
        ContentValues contentValues = new ContentValues();
        // check if element has "id" attribute
        Long id = null;
        // If element has attributes, try to get id or primary key and check existence in database
        if (element.hasAttributes()) {
            // if element has "id" properties get value
            if (element.hasAttribute("id")) {
                // A non-numeric id throws NumberFormatException, which the caller turns into
                // ImportException.
                id = Long.parseLong(element.getAttribute("id"));
            }
            // If element has no "id" and no child nodes, check primary key and find id
            else if (!element.hasChildNodes()) {
                // An element with attributes but no children and no id is a lookup key. Each
                // non-empty attribute whose name matches a table column becomes an equality
                // condition, and exactly one row must match.
                NamedNodeMap atts = element.getAttributes();
                Map<String, String> primaryKey = new HashMap<String, String>();
                for (ModelAttribute attribute : table.getAttributes()) {
                    Node node = atts.getNamedItem(attribute.getName());
                    if (node != null) {
                        String value = node.getNodeValue();
                        if (!TextUtils.isEmpty(value))
                            primaryKey.put(attribute.getName(), value);
                    }
                }
                if (primaryKey.size() > 0)
                    id = resolveReference(db, table, primaryKey);
            }
        }

        // if insert is false and element "id" is null - throw exception
        if (!insert && id == null) throw new ImportException("Can't update database without primary keys");

        if (id != null) {
            // We have id, check if record exists, if not let it empty
            Cursor cursor = db.query(table.getName(), new String[]{"id"},
                    "id=?",
                    new String[]{String.valueOf(id)}, null, null, null, null);

            // An existing id marks an update. Otherwise the XML id is inserted as given, so
            // references to it stay valid.
            if (cursor.moveToFirst()) {
                // exists, mark as update
                update = true;
            } else {
                // Not exists, put id to values
                contentValues.put("id", id);
            }
            cursor.close();
        }

        Map<ModelAttribute, List<Node>> collectionsMap = new HashMap<ModelAttribute, List<Node>>();
        // If record is new or has child nodes - insert or update
        if (!update || element.hasChildNodes()) {
            for (ModelAttribute modelAttribute : table.getAttributes()) {
                List<Node> nodes = XmlUtils.getDirectChildrenByName(element, modelAttribute.getName());
                // If attribute specified in xml
                if (!nodes.isEmpty()) {
                    // Only the first child with the attribute's name is used; duplicates are
                    // ignored.
                    Node currentNode = nodes.get(0);
                    // If is collection add it and go next
                    if (modelAttribute.isCollection()) {
                        if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element listHolderElement = (Element) currentNode;
                            // Collection items are children of a holder element and are named
                            // after the referenced type, not the attribute.
                            List<Node> childNodes = XmlUtils.getDirectChildrenByName(listHolderElement, modelAttribute.getReferenceTypeName());
                            // Collections are written after the owner row is saved, because join
                            // rows need the owner id.
                            collectionsMap.put(modelAttribute, childNodes);
                        }
                        continue;
                    }
                    // if attribute belongs to any model, then if exists return its id
                    if (modelAttribute.isReference()) {
                        if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                            // The nested element is imported recursively with the same insert
                            // flag, and the resulting id is stored as the foreign key.
                            Long childId = getChildId(db, insert, modelAttribute, (Element) currentNode);
                            contentValues.put(modelAttribute.getName(), childId);
                        }
                        continue;
                    }

                    // if here - current attribute belongs to basic field - converted directly from string
                    String value = currentNode.getTextContent();
                    string2ContentValuesConverter.convert(value, modelAttribute, contentValues);
                } else {
                    // If attribute not set in xml, skip for update and fail for insert if constraint not allows
                    if (insert) {
                        // Insert mode fails fast on a missing not_null field that has no default,
                        // instead of relying on SQLite. The id column is exempt.
                        if (modelAttribute.isPropertyTrue("not_null") && !modelAttribute.hasProperty("default_value") && !modelAttribute.isId())
                            throw new ImportException("Field " + modelAttribute.getName() + " can not be null");
                    }
                }
            }
            // If we have data in content values
            if (contentValues.size() == 0)
                throw new ImportException("No data to be saved for " + table.getTypeCode());
            // Added after the size check, so the type code alone never counts as data.
            contentValues.put("typeCode", table.getTypeCode());
            if (!update)
                id = db.insertOrThrow(table.getName(), null, contentValues);
            else
                db.update(table.getName(), contentValues, "id=?", new String[]{String.valueOf(id)});
        }

        // Deal with every collection added
        for (Map.Entry<ModelAttribute, List<Node>> entry : collectionsMap.entrySet()) {
            ModelAttribute attribute = entry.getKey();
            List<Node> collection = entry.getValue();
            // Get join table info
            ModelQueryBuilderImpl.CollectionTable collectionTable = ModelQueryBuilderImpl.getCollectionTable(table, attribute);
            // Delete all children for this collection, next values are new ones - final state of collection
            try {
                // Existing join rows for this owner are removed, so the XML list replaces the
                // collection rather than merging into it. An empty holder clears it. Collections
                // absent from the XML are left as they are.
                db.delete(collectionTable.getTableName(), collectionTable.getOwnerColumnName() + "=?", new String[]{String.valueOf(id)});
            } catch (SQLiteException e) {
                throw new InvalidConfigurationException("Can't clean table " + collectionTable.getTableName()
                        + ", details: " + e.getMessage());
            }
            // Add all elements present
            if (!collection.isEmpty()) {
                for (Node node : collection) {
                    Long childId = null;
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        childId = getChildId(db, insert, attribute, (Element) node);
                    }
                    // insert join table values if child exists
                    if (childId != null) {
                        ContentValues cv = new ContentValues();
                        cv.put(collectionTable.getOwnerColumnName(), id);
                        cv.put(collectionTable.getReferenceColumnName(), childId);
                        db.insertOrThrow(collectionTable.getTableName(), null, cv);
                    }
                }
            }
        }
        // return id
        return id;
    }

    /**
     * The referenced class must resolve to an SQLiteTable. The insert flag carries over, so in
     * update mode nested elements need ids or keys too.
     */
    private Long getChildId(SQLiteDatabase db, boolean insert, ModelAttribute modelAttribute, Element element) throws ImportException {
        ModelType modelType = modelTypeResolver.getType(modelAttribute.getReferenceClass());
        // Return its id if exists, and insert if not
        return importElement(db, (SQLiteTable) modelType, element, insert);
    }

    /**
     * resolves referenced model
     *
     * @param modelType model type (from database table)
     * @param pairs     list of key-value pairs that point to model parameters
     * @return id of referenced model
     * @throws ImportException is thrown when import goes wrong
     */
    protected Long resolveReference(SQLiteDatabase db, ModelType modelType, Map<String, String> pairs) throws ImportException {
        // An empty key map would produce a query without a condition, so it is rejected.
        if (pairs == null || pairs.size() <= 0)
            throw new ImportException("Can't resolve model " + modelType.getName());
        StringBuilder selection = new StringBuilder();
        final String AND = " and ";
        String[] selectionArgs = new String[pairs.size()];
        int index = 0;
        for (Map.Entry<String, String> element : pairs.entrySet()) {
            // Builds a selection such as "name=? and code=?" for two pairs. Column names come from
            // the keys and values are bound as arguments.
            selection.append(element.getKey()).append("=?").append(AND);
            selectionArgs[index] = element.getValue();
            ++index;
        }
        // remove trailing " and "
        selection.delete(selection.lastIndexOf(AND), selection.length());
        try {
            Cursor cursor = db.query(modelType.getName(), new String[]{"id"}, selection.toString(), selectionArgs, null, null, null);
            int count = cursor.getCount();
            // More than one match is an error rather than picking the first row.
            if (count > 1) {
                cursor.close();
                throw new ImportException("Reference defined by " + pairs.toString() + " is ambiguous");
            }
            boolean moved = cursor.moveToFirst();
            if (!moved) {
                cursor.close();
                throw new ImportException("Can't find model " + modelType.getName() + " defined by " + pairs.toString());
            }
            Long id = cursor.getLong(0);
            cursor.close();
            return id;
        } catch (SQLiteException e) {
            throw new ImportException("Can't find model " + modelType.getName() + " defined by " + pairs.toString() + ", details: " + e.getMessage());
        }
    }


    public void setModelTypeResolver(SQLiteModelTypeResolver modelTypeResolver) {
        this.modelTypeResolver = modelTypeResolver;
    }

    public void setDatabaseConnection(SQLiteConnection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    public void setString2ContentValuesConverter(String2ContentValuesConverter string2ContentValuesConverter) {
        this.string2ContentValuesConverter = string2ContentValuesConverter;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setTableHelper(SQLiteTableHelper tableHelper) {
        this.tableHelper = tableHelper;
    }

    public void setModelService(LocalModelService modelService) {
        this.modelService = modelService;
    }

    /**
     * Optional. When left null, the import uses the types the resolver already knows.
     */
    public void setModels(Set<Class<? extends Model>> models) {
        this.models = models;
    }

}
