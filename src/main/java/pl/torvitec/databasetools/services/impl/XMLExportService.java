/*
 * Writes the rows of selected model tables as one XML document to a stream the caller owns. export
 * builds a DOM whose root is named after the database and carries its version, exportTables
 * queries each model's table and appends one element per row, and exportElement turns the row's
 * attributes into child elements, reading collections from their link tables. References marked as
 * composition are inlined: the referenced row's element, if already under the root, is removed
 * there and its children are moved into the referencing element. The finished DOM is written out
 * with a default Transformer, and the stream is not closed here.
 */
package pl.torvitec.databasetools.services.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.OutputStream;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.database.converters.impl.sql.Cursor2ValueConverter;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.factory.QueryBuilderFactory;
import pl.torvitec.database.queries.builders.impl.ModelQueryBuilderImpl;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.resolvers.impl.SQLiteModelTypeResolver;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.database.schema.type.impl.SQLiteTableImpl;
import pl.torvitec.databasetools.converters.Value2StringConverter;
import pl.torvitec.databasetools.exceptions.ExportException;
import pl.torvitec.databasetools.services.ExportService;
import pl.torvitec.databasetools.utils.XmlUtils;

/**
 * Exports database model to XML file, you can import this file with
 * {@linkplain pl.torvitec.databasetools.services.impl.XMLImportService
 * XMLImportService}<br />
 * You can get instance using {@linkplain #getInstance()} method
 */
public class XMLExportService implements ExportService
{

    /**
     * Tag used for logging
     */
    private static final String                                   TAG = "XMLExportService";
    /**
     * Turns a typed column value into the text written to XML; a null result means the attribute
     * is left out of the row element.
     */
    private Value2StringConverter                                 value2StringConverter;
    /**
     * Reads the value of a given column or attribute from the cursor's current row.
     */
    private Cursor2ValueConverter                                 cursor2ValueConverter;

    private SQLiteConnection                                      databaseConnection;
    private QueryBuilderFactory                                   queryBuilderFactory;
    private SQLiteModelTypeResolver                               modelTypeResolver;

    /**
     * Supplies database.name, database.version and export.empty.model.table.
     */
    private Configuration                                         configuration;
    private Context                                               context;

    /**
     * Create new instance of this class
     * 
     * @param context
     *            {@linkplain Context} of current application
     * @deprecated you should use {@linkplain #getInstance()} instead
     */
    @Deprecated
    public XMLExportService(Context context)
    {
        this.context = context;
    }

    /**
     * Returns instance of class registered in the context manager with
     * <b>xmlExportService</b> name
     * 
     * @return instance of {@linkplain XMLExportService} class
     */
    public static XMLExportService getInstance()
    {
        // Looks up xmlExportService in the context manager; a lookup failure becomes the unchecked
        // InvalidConfigurationException.
        try {
            return (XMLExportService) Torvitec.getDefault().getContextManager().getInstance("xmlExportService");
        }
        catch (TorvitecContextException e) {
            throw new InvalidConfigurationException("Can not use local database in current configuration");
        }
    }

    /**
     * Exports data to output stream in XML format. This method export all data
     * from database.<br />
     * Example:
     * 
     * <pre>
     * {@code
     * File backupFile = new File(someDir, fileName);
     * OutputStream outputStream = new FileOutputStream(backupFile);
     * XMLExportService exportService = XMLExportService.getInstance();
     * exportService.export(outputStream);
     * outputStream.close();
     * }
     * </pre>
     * 
     * @param outputStream
     *            target output stream
     * @throws {@linkplain ExportException} when some error occur during
     *         exporting data
     * @throws InvalidConfigurationException
     */
    @Override
    public void export(OutputStream outputStream) throws ExportException, InvalidConfigurationException
    {
        // Exports every model type the resolver's dependency manager holds, in that set's
        // iteration order, which also decides which composition targets are already in the tree
        // when referenced.
        this.export(outputStream, modelTypeResolver.getTypeDependenciesManager().getAllObjects());
    }

    /**
     * Exports data from specified models to {@linkplain OutputStream}
     * 
     * @param outputStream
     *            target {@linkplain OutputStream}
     * @param exportModels
     *            models to export
     * @throws ExportException
     * @throws InvalidConfigurationException
     */
    @Override
    public void export(OutputStream outputStream, Set<Class<? extends Model>> exportModels) throws ExportException,
                                                                                           InvalidConfigurationException
    {
        // Checked before anything is built, so a null stream fails with ExportException instead of
        // later inside the transformer.
        if (outputStream == null) {
            throw new ExportException("Target output stream can not be null");
        }
        try {
            DocumentBuilderFactory dbFactory;
            DocumentBuilder dBuilder;
            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            Document document = dBuilder.newDocument();

            // The root element name is the configured database name, so it has to be a valid XML
            // element name; otherwise createElement throws a DOMException, which is not caught
            // here.
            Element root = document.createElement(configuration.getString("database.name"));
            root.setAttribute("version", configuration.getString("database.version"));
            document.appendChild(root);

            exportTables(exportModels, document, root);

            // A default Transformer with no output properties set writes the tree to the stream;
            // the stream stays open for the caller to close.
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(outputStream);
            trans.transform(source, result);

        }
        catch (ParserConfigurationException | TransformerException e) {
            // Parser and transformer failures are wrapped in ExportException; SQL and conversion
            // errors are wrapped in exportTables instead.
            throw new ExportException(e);
        }
    }

    /**
     * Exports rows of the given models as child elements of root
     * 
     * @param exportModels
     * @param document
     * @param root
     * @throws ExportException
     */
    protected void exportTables(Set<Class<? extends Model>> exportModels, Document document, Element root) throws ExportException
    {
        // One readable database serves all tables and is passed down to exportElement for the
        // collection lookups.
        Cursor cursor;
        SQLiteDatabase database = databaseConnection.getReadableDatabase();

        for (Class<? extends Model> modelClass : exportModels) {

            SQLiteTableImpl table = (SQLiteTableImpl) modelTypeResolver.getType(modelClass);
            try {
                cursor = database.rawQuery(queryBuilderFactory.getQueryBuilder(table.getModelClass()).excludeSubtypes()
                                .toString(), null);
                // A null cursor or an SQLiteException from the query skips only this table; the
                // exception is logged at debug level and the export goes on.
                if (cursor == null) {
                    continue;
                }
            }
            catch (SQLiteException e) {
                Log.d(TAG, e.getMessage(), e);
                continue;
            }
            // With export.empty.model.table, which defaults to true, an empty table still leaves a
            // marker element with empty set to true; tables with rows get no marker.
            if (configuration.getBoolean("export.empty.model.table", true) && cursor.getCount() == 0) {
                Element tableElement = document.createElement(table.getTypeCode());
                tableElement.setAttribute("empty", "true");
                root.appendChild(tableElement);
            }
            try {
            while (cursor.moveToNext()) {
                try {
                    // Rows are appended to root in cursor order, and a later composition reference
                    // can only inline rows already appended here.
                    Element element = exportElement(document, root, cursor, (SQLiteTable) table, database);
                    root.appendChild(element);
                }
                catch (SQLiteException | NumberFormatException | ConversionException e) {
                    // SQL, number-format and conversion errors in any row abort the whole export
                    // as ExportException, unlike query failures, which only skip a table.
                    throw new ExportException("Can't export data, details: " + e.getMessage());
                }
            }

            }
            finally {
                // The cursor is closed even when a row aborts the export.
                cursor.close();
            }

        }
    }

    protected Element exportElement(Document document, Element root, Cursor cursor, SQLiteTable table,
                                    SQLiteDatabase database) throws ExportException
    {
        // The id column is read first; it is written as the row element's id attribute and keys
        // the collection lookups below.
        long id = (long) cursor2ValueConverter.convert(null, cursor, table.getColumn("id"));
        // Each row element is named by the table's type code.
        Element element = document.createElement(table.getTypeCode());
        element.setAttribute("id", Long.valueOf(id).toString());
        for (ModelAttribute attribute : table.getAttributes()) {

            // Collection attributes live in a separate table linking the owner id to referenced
            // ids; each link becomes a child named by the reference type that carries the
            // referenced id.
            if (attribute.isCollection()) {
                try {
                    ModelQueryBuilderImpl.CollectionTable ct = ModelQueryBuilderImpl.getCollectionTable(table, attribute);
                    // The owner id is bound as a query parameter; only the table and column names
                    // are concatenated into the SQL.
                    Cursor referenceCursor = database.rawQuery("SELECT * FROM " + ct.getTableName() + " WHERE "
                                    + ct.getOwnerColumnName() + "=?", new String[] { String.valueOf(id) });
                    if (referenceCursor != null) {
                        Element collectionElement = document.createElement(attribute.getName());
                        try {
                        while (referenceCursor.moveToNext()) {
                            Element ref = document.createElement(attribute.getReferenceTypeName());
                            Long refID = referenceCursor.getLong(referenceCursor.getColumnIndex(ct.getReferenceColumnName()));
                            ref.setAttribute("id", refID.toString());
                            if (attribute.isPropertyTrue("composition")) {
                                addChild(root, attribute, ref, refID.toString());
                            }
                            collectionElement.appendChild(ref);
                        }
                        // The collection element is appended even when the link table has no rows
                        // for this owner, so an empty collection still shows up as an empty
                        // element.
                        element.appendChild(collectionElement);
                        }
                        finally {
                            referenceCursor.close();
                        }
                    }

                }
                catch (SQLiteException e) {
                    // A failing link-table query drops only this attribute; the rest of the row is
                    // still exported.
                    continue;
                }
            }
            else {
                // The id attribute is skipped here because the id is already written as an
                // attribute of the row element.
                if (!attribute.isId()) {
                    String value = value2StringConverter.convertTo(attribute.getExplicitType(),
                                    cursor2ValueConverter.convert(null, cursor, attribute), null);
                    // A null string leaves the attribute out entirely, so a missing child stands
                    // for a null value.
                    if (value != null) {
                        Element collectionElement = document.createElement(attribute.getName());
                        // References get no text content, while plain values are written as text
                        // content below.
                        if (attribute.isReference()) {
                            // referenced object is stored by its id
                            collectionElement.setAttribute("id", value);
                            // A composition reference also absorbs the referenced row's content
                            // through addChild.
                            if (attribute.isPropertyTrue("composition")) {
                                addChild(root, attribute, collectionElement, value);
                            }
                        }
                        else {
                            collectionElement.appendChild(document.createTextNode(value));
                        }
                        element.appendChild(collectionElement);
                    }
                }
            }

        }

        return element;
    }

    /**
     * Insert object with given id into source element, in given attribute
     * 
     * @param root
     *            source element
     * @param attribute
     * @param element
     * @param id
     */
    private void addChild(Element root, ModelAttribute attribute, Element element, String id)
    {
        // Nothing happens when no element with this id is under root, which is the case when the
        // referenced table has not been exported yet or the row was already inlined by an earlier
        // reference.
        Element dependencyElement = findElementById(root, attribute, id, element);
        if (dependencyElement != null) {
            // The referenced row is taken out of root so it appears only once, inside the
            // referencing element; only its children move, since the referencing element already
            // carries the id.
            root.removeChild(dependencyElement);
            NodeList children = dependencyElement.getChildNodes();
            // appending moves the node out of the live list
            while (children.getLength() > 0) {
                element.appendChild(children.item(0));
            }
        }
    }

    /**
     * Find element by ID
     * 
     * @param root
     *            source element where we want to found new parent
     * @param attribute
     * @param id
     *            of the parent element
     * @param element
     *            exported element
     * @return element if parent exists in elements scope, null otherwise
     */
    private Element findElementById(Element root, ModelAttribute attribute, String id, Element element)
    {
        // Looks at the nodes XmlUtils returns for the reference type name under root and returns
        // the first whose id attribute is non-empty and equals id, so an empty id never matches.
        for (Node node : XmlUtils.getDirectChildrenByName(root, attribute.getReferenceTypeName())) {
            if (element.getNodeType() == Node.ELEMENT_NODE) {
                Element parentElement = (Element) node;
                String tempId = parentElement.getAttribute("id");
                if (!TextUtils.isEmpty(tempId) && tempId.equals(id)) {
                    return parentElement;
                }
            }
        }

        return null;
    }

    public void setModelTypeResolver(SQLiteModelTypeResolver modelTypeResolver)
    {
        this.modelTypeResolver = modelTypeResolver;
    }

    public void setQueryBuilderFactory(QueryBuilderFactory queryBuilderFactory)
    {
        this.queryBuilderFactory = queryBuilderFactory;
    }

    public void setDatabaseConnection(SQLiteConnection databaseConnection)
    {
        this.databaseConnection = databaseConnection;
    }

    public void setCursor2ValueConverter(Cursor2ValueConverter cursor2ValueConverter)
    {
        this.cursor2ValueConverter = cursor2ValueConverter;
    }

    public void setValue2StringConverter(Value2StringConverter value2StringConverter)
    {
        this.value2StringConverter = value2StringConverter;
    }

    public void setConfiguration(Configuration configuration)
    {
        this.configuration = configuration;
    }

}
