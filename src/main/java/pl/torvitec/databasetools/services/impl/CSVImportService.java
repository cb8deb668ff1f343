/*
 * Imports CSV rows into the SQLite table of a model class, writing one record per data line inside
 * a single transaction. insertOrUpdate reads the whole stream and maps the header cells to model
 * attributes through mapColumns. It then hands each later line to importLine, which writes the row
 * and then rewrites that record's collection link rows. A reference cell holds either a raw id or,
 * when its header matches the configured header pattern, a value that resolveReference looks up in
 * the referenced table. The configuration, connection, converter, table helper and model service
 * all come through setters and must be set before any import.
 */
package pl.torvitec.databasetools.services.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.impl.ModelQueryBuilderImpl;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.database.schema.type.SQLiteTableHelper;
import pl.torvitec.database.services.impl.LocalModelService;
import pl.torvitec.databasetools.converters.String2ContentValuesConverter;
import pl.torvitec.databasetools.exceptions.ImportException;
import pl.torvitec.databasetools.services.SimpleImportService;

public class CSVImportService implements SimpleImportService {

    /**
     * fixUTF8 strips this byte order mark from header cells, so a first header cell that starts
     * with it can still match an attribute name.
     */
    private static final String UTF8_BOM = "\uFEFF";

    private LocalModelService modelService;

    private Configuration configuration;

    private SQLiteConnection databaseConnection;

    private String2ContentValuesConverter string2ContentValuesConverter;

    private SQLiteTableHelper tableHelper;

    /**
     * Fetches the "csvImportService" instance from the Torvitec context. Because this method has
     * no throws clause, InvalidConfigurationException must be unchecked, so callers may not expect
     * it.
     */
    public static CSVImportService getInstance() {
        try {
            return (CSVImportService) Torvitec.getDefault().getContextManager().getInstance("csvImportService");
        } catch (TorvitecContextException e) {
            throw new InvalidConfigurationException("Can not use local database in current configuration");
        }
    }

    @Override
    public <T extends Model> int insert(InputStream inputStream, Class<T> modelClass) throws ImportException, InvalidConfigurationException {
        // Delegates with clearTable false, so existing rows are kept.
        return insert(inputStream, modelClass, false);
    }

    @Override
    public <T extends Model> int insert(InputStream inputStream, Class<T> modelClass, boolean clearTable) throws ImportException, InvalidConfigurationException {
        // With clearTable true, only rows carrying this model's typeCode are deleted before
        // loading.
        return insertOrUpdate(inputStream, modelClass, true, clearTable);
    }

    @Override
    public <T extends Model> int update(InputStream inputStream, Class<T> modelClass) throws ImportException, InvalidConfigurationException {
        // Update never clears, and mapColumns rejects a header without an exact id column.
        return insertOrUpdate(inputStream, modelClass, false, false);
    }

    /**
     * Returns the number of data lines written. Every step runs in one transaction, so an
     * exception thrown before setTransactionSuccessful rolls back the clear and all earlier lines.
     * A file with no lines at all also skips setTransactionSuccessful, so a requested clear is
     * undone as well.
     */
    protected int insertOrUpdate(InputStream inputStream, Class<? extends Model> modelClass, boolean isInsert, boolean removeRecords) throws ImportException, InvalidConfigurationException {
        SQLiteDatabase database = databaseConnection.getWritableDatabase();
        // The transaction begins before the try, so the finally block always has a transaction to
        // end.
        database.beginTransaction();
        int counter = 0;
        try {
            SQLiteTable table = tableHelper.getOrCreateTable(modelClass, database);
            if (removeRecords) {
                try {
                    // The table can hold several types told apart by typeCode, and importLine
                    // writes the same typeCode on every row, so this delete touches only this
                    // model's rows.
                    database.delete(table.getName(), "typeCode = ?", new String[]{table.getTypeCode()});
                    modelService.notifyDataChanged(modelClass);
                } catch (SQLiteException e) {
                    throw new InvalidConfigurationException("Can't clean table " + table.getTypeCode() + ", details: " + e.getMessage());
                }
            }
            // Only the first character of the configured separator is used. readAll then loads the
            // whole file into memory.
            CSVReader csvReader = new CSVReader(new InputStreamReader(inputStream), configuration.getString("import.csv.separator").charAt(0));
            List<String[]> csvLines = csvReader.readAll();
            if (csvLines != null && csvLines.size() > 0) {
                Iterator<String[]> listIterator = csvLines.iterator();
                // The first CSV row is always the header. It is trimmed and stripped of a byte
                // order mark before mapping.
                String[] header = fixUTF8(listIterator.next());
                Headers headers = mapColumns(table, header, isInsert);
                Map<Integer, ModelAttribute> map = headers.header2ColumnMap;
                Map<Integer, String> header2RefFieldMap = headers.header2RefFieldMap;
                while (listIterator.hasNext()) {
                    try {
                        String[] line = listIterator.next();
                        // A row with fewer cells than the header is skipped and not counted. Extra
                        // cells beyond the mapped indexes are ignored.
                        if (line.length >= header.length) {
                            importLine(database, table, line, map, header2RefFieldMap, isInsert);
                            counter++;
                        }
                    } catch (SQLiteException | NumberFormatException | ConversionException e) {
                        throw new ImportException("Can't import data [line " + (counter + 1) + "], details: " + e.getMessage());
                    }
                }
                // The commit is marked only after every line has succeeded, and listeners are
                // notified afterwards.
                database.setTransactionSuccessful();
                modelService.notifyDataChanged(modelClass);
            }
        } catch (IOException e) {
            // Only reader I/O errors are wrapped here. ImportException and
            // InvalidConfigurationException propagate as they are, and the finally block rolls the
            // transaction back.
            throw new ImportException("Can not parse CSV file", e);
        } finally {
            database.endTransaction();
        }
        return counter;
    }

    /**
     * Builds ContentValues from the non-collection attributes and then inserts, or updates by id.
     * Collection attributes are deferred until after that write, because their link rows need the
     * record id, which an insert only learns from insertOrThrow.
     */
    protected void importLine(SQLiteDatabase database, SQLiteTable table, String[] line, Map<Integer, ModelAttribute> attributeMap, Map<Integer, String> header2RefMap, boolean isInsert) throws ImportException {
        ContentValues contentValues = new ContentValues();
        Map<Integer, ModelAttribute> collectionValuesMap = new HashMap<>();
        for (Map.Entry<Integer, ModelAttribute> entry : attributeMap.entrySet()) {
            ModelAttribute attribute = entry.getValue();
            Integer headerIndex = entry.getKey();
            String value = trimString(line[headerIndex]);
            if (attribute.isCollection()) {
                collectionValuesMap.put(headerIndex, attribute);
                continue;
            }
            // For a reference attribute, an empty cell leaves the column unset. Otherwise the
            // value is looked up through the header's lookup field, or parsed as a raw id, in
            // which case a NumberFormatException reaches the caller's catch.
            if (!attribute.isSimple()) {
                if (!TextUtils.isEmpty(value)) {
                    Long refValue;
                    if (header2RefMap.containsKey(headerIndex)) {
                        refValue = resolveReference(database, attribute, value, header2RefMap.get(headerIndex));
                    } else {
                        refValue = Long.parseLong(value);
                    }
                    contentValues.put(attribute.getName(), refValue);
                }
            } else {
                // A simple attribute's text-to-column conversion is delegated entirely to the
                // converter.
                string2ContentValuesConverter.convert(value, attribute, contentValues);
            }
        }
        contentValues.put("typeCode", table.getTypeCode());
        // The id is non-null only when an id column was mapped and converted into the values.
        Long id = contentValues.getAsLong("id");
        if (isInsert) {
            // On insert, the id is replaced by the row id that insertOrThrow returns, and that id
            // owns the collection link rows written below.
            id = database.insertOrThrow(table.getName(), null, contentValues);
        } else if (id != null) {
            // The update matches on id alone, and the affected-row count is not read, so an id
            // with no existing row changes nothing yet the line still counts as imported.
            database.update(table.getName(), contentValues, "id=?", new String[]{id.toString()});
        } else {
            throw new ImportException("Can't update model without primary key");
        }
        // For each collection, the owner's existing link rows are deleted first and then one row
        // is inserted per element, so an import replaces the collection instead of appending to
        // it.
        for (Map.Entry<Integer, ModelAttribute> colEntry : collectionValuesMap.entrySet()) {
            ModelQueryBuilderImpl.CollectionTable collectionTable = ModelQueryBuilderImpl.getCollectionTable(table, colEntry.getValue());
            Integer headerIndex = colEntry.getKey();
            ModelAttribute attribute = colEntry.getValue();
            try {
                database.delete(collectionTable.getTableName(), collectionTable.getOwnerColumnName() + "=?", new String[]{id.toString()});
            } catch (SQLiteException e) {
                throw new InvalidConfigurationException("Can't clean table " + collectionTable.getTableName() + ", details: " + e.getMessage());
            }
            // Only the whole cell is trimmed, not each element. With a separator regex matching
            // ";", the cell "3;5;;7" splits into "3", "5", "" and "7"; the empty element is
            // skipped, leaving three link rows. A space left after a separator reaches parseLong
            // unless the regex consumes it.
            String[] splittedValue = trimString(line[colEntry.getKey()]).split(configuration.getString("import.csv.array.separator.regexp"));
            if (splittedValue != null && splittedValue.length > 0) {
                for (String avalue : splittedValue) {
                    if (!TextUtils.isEmpty(avalue)) {
                        Long refValue;
                        if (header2RefMap.containsKey(headerIndex)) {
                            refValue = resolveReference(database, attribute, avalue, header2RefMap.get(headerIndex));
                        } else {
                            refValue = Long.parseLong(avalue);
                        }
                        ContentValues cv = new ContentValues();
                        cv.put(collectionTable.getOwnerColumnName(), id);
                        cv.put(collectionTable.getReferenceColumnName(), refValue);
                        database.insertOrThrow(collectionTable.getTableName(), null, cv);
                    }
                }
            }
        }
    }

    /**
     * Returns the id of the single row in the referenced table whose lookup column equals value. A
     * missing field name, no match, more than one match, or an SQLite error such as an unknown
     * column each ends in an ImportException.
     */
    protected Long resolveReference(SQLiteDatabase database, ModelAttribute attribute, String value, String header) throws ImportException {
        if (TextUtils.isEmpty(header)) {
            throw new ImportException("Can't resolve attribute " + attribute.getName());
        }
        try {
            // The lookup column comes from the CSV header, so it is quoted as an identifier, while
            // the value is bound as a parameter.
            Cursor cursor = database.query(attribute.getReferenceTypeName(), new String[]{"id"}, quoteIdentifier(header) + "=?", new String[]{value}, null, null, null);
            // A count above one is rejected before moveToFirst, so an ambiguous value never
            // silently takes the first match.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new ImportException("Value " + value + " of " + header + " is ambiguous");
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                throw new ImportException("Can't find model of " + attribute.getReferenceTypeName() + " where " + header + " equals " + value);
            }
            Long refValue = cursor.getLong(0);
            cursor.close();
            return refValue;
        } catch (SQLiteException e) {
            throw new ImportException("Can't find model of " + attribute.getReferenceTypeName() + " where " + header + " equals " + value + ", details: " + e.getMessage());
        }
    }

    /**
     * Wraps the name in double quotes and doubles any embedded ones, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * For each table attribute, the header cells are scanned from left to right and the first cell
     * that maps wins. An exact name match is tried before the pattern match on each cell. Header
     * cells matching no attribute are ignored. Failing checks throw before any data line is
     * imported.
     */
    protected Headers mapColumns(SQLiteTable table, String[] headerColumns, boolean isInsert) throws ImportException {
        Headers headers = new Headers();
        // group 1: attribute name, group 2: field of the referenced model used for lookup
        Pattern headerPattern = Pattern.compile(configuration.getString("import.csv.header.regexp"));
        boolean existsPrimaryKey = false;
        for (ModelAttribute attribute : table.getAttributes()) {
            Integer headerColumn = null;
            for (int i = 0; i < headerColumns.length; ++i) {
                String header = headerColumns[i];
                if (attribute.getName().equals(header)) {
                    headerColumn = i;
                    // Once an exact match on an id attribute sets the flag, later attributes
                    // cannot clear it. A pattern-matched reference column never sets it.
                    if (!existsPrimaryKey) {
                        existsPrimaryKey = attribute.isId();
                    }
                    break;
                }
                if (!attribute.isSimple()) {
                    Matcher m = headerPattern.matcher(header);
                    // find accepts a match anywhere in the cell. For a cell whose group 1 is
                    // author and group 2 is name, the author attribute maps to that column, and
                    // name becomes the lookup field handed to resolveReference.
                    if (m.find() && attribute.getName().equals(m.group(1))) {
                        headerColumn = i;
                        headers.header2RefFieldMap.put(headerColumn, m.group(2));
                        break;
                    }
                }
            }
            if (headerColumn != null) {
                headers.header2ColumnMap.put(headerColumn, attribute);
            } else if (isInsert && attribute.isPropertyTrue("not_null") && !attribute.hasProperty("default_value")) {
                throw new ImportException("Field " + attribute.getName() + " can not be null");
            }
        }
        // An update needs the id column, because importLine matches rows by id.
        if (!isInsert && !existsPrimaryKey) {
            throw new ImportException("Can't update database without primary keys");
        }
        return headers;
    }

    /**
     * Changes the array in place and returns it. Trimming runs before the mark is removed, so
     * spaces that follow the mark stay in the cell.
     */
    protected String[] fixUTF8(String[] header) {
        for (int i = 0; i < header.length; ++i) {
            header[i] = trimString(header[i]);
            if (header[i].startsWith(UTF8_BOM)) {
                header[i] = header[i].substring(1);
            }
        }
        return header;
    }

    protected String trimString(String data) {
        // Without DOTALL, . does not cross line breaks, so a cell with an inner newline fails to
        // match and is returned untrimmed. The pattern is compiled on every call.
        Matcher m = Pattern.compile("^\\s*(.*?)\\s*$").matcher(data);
        if (m.find()) {
            return m.group(1);
        }
        return data;
    }

    /**
     * Leaves every collaborator null. The import methods fail until all the setters have run.
     */
    @Deprecated
    public CSVImportService() {

    }

    public void setDatabaseConnection(SQLiteConnection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    public void setString2ContentValuesConverter(String2ContentValuesConverter string2ContentValuesConverter) {
        this.string2ContentValuesConverter = string2ContentValuesConverter;
    }

    public void setTableHelper(SQLiteTableHelper tableHelper) {
        this.tableHelper = tableHelper;
    }

    public void setModelService(LocalModelService modelService) {
        this.modelService = modelService;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Both maps are keyed by header column index. header2RefFieldMap holds entries only for
     * columns mapped through the header pattern, and importLine uses them to resolve values by
     * lookup instead of parsing them as ids.
     */
    protected class Headers {
        public Map<Integer, ModelAttribute> header2ColumnMap = new HashMap<>();
        public Map<Integer, String> header2RefFieldMap = new HashMap<>();
    }
}
