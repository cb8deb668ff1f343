/*
 * Parses one textual field value, such as an imported CSV cell, into the Java type its model
 * attribute needs and puts it under the attribute's name in a ContentValues row. The SQLite
 * storage class comes from the attribute's sql_type property, and the attribute's Java type then
 * selects the parser. Blobs are decoded either as a separated list of byte numbers or as Base64,
 * depending on the byte-blob-format setting. setConfiguration must be called before any BLOB
 * attribute is converted.
 */
package pl.torvitec.databasetools.converters;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.sqlite.SQLiteType;
import pl.torvitec.databasetools.DatabaseToolsExtension;

public class String2ContentValuesConverter {

    /**
     * Read only for BLOB attributes, so values of other types convert without it.
     */
    private Configuration configuration;

    public void convert(String rawValue, ModelAttribute attribute, ContentValues output) throws
            ConversionException {
        // Null or empty input leaves the output untouched rather than writing null, so that column
        // is absent from the row.
        if (!TextUtils.isEmpty(rawValue)) {
            SQLiteType sqLiteType = (SQLiteType) attribute.getProperty("sql_type");

            // Attributes that have no sql_type property are skipped without any output.
            if (sqLiteType != null) {
                Class attrClass = attribute.getType();

                switch (sqLiteType) {
                    case INTEGER:
                        // Parse failures here raise the unchecked NumberFormatException, which is
                        // not turned into ConversionException.
                        if (attrClass == int.class || attrClass == Integer.class) {
                            output.put(attribute.getName(), Integer.parseInt(rawValue));
                        } else if (attrClass == long.class || attrClass == Long.class) {
                            output.put(attribute.getName(), Long.parseLong(rawValue));
                        } else if (attrClass == boolean.class || attrClass == Boolean.class) {
                            // parseBoolean yields true only for the text true in any letter case;
                            // for example, the text 1 becomes false.
                            output.put(attribute.getName(), Boolean.parseBoolean(rawValue));
                        } else if (attrClass == short.class || attrClass == Short.class) {
                            output.put(attribute.getName(), Short.parseShort(rawValue));
                        } else if (attrClass == byte.class || attrClass == Byte.class) {
                            output.put(attribute.getName(), Byte.parseByte(rawValue));
                        } else {
                            // Any other class mapped to INTEGER is parsed as int, so for example
                            // 3000000000 overflows int and throws.
                            output.put(attribute.getName(), Integer.parseInt(rawValue));
                        }
                        break;
                    case REAL:
                        if (attrClass == double.class || attrClass == Double.class) {
                            output.put(attribute.getName(), Double.parseDouble(rawValue));
                        } else {
                            // Every REAL attribute that is not double, float included, is parsed
                            // as float, so a value like 0.1 keeps only float precision.
                            output.put(attribute.getName(), Float.parseFloat(rawValue));
                        }
                        break;
                    case TEXT:
                    case DATETIME:
                        // Dates are stored as the raw text, without any format check.
                        output.put(attribute.getName(), rawValue);
                        break;
                    case BLOB:
                        byte[] blobValue;

                        if (configuration.getBoolean(DatabaseToolsExtension.CONFIG_BYTE_BLOB_FORMAT, false)) {
                            String regexp = configuration.getString(DatabaseToolsExtension.CONFIG_IMPORT_CSV_ARRAY_SEPARATOR_REGEXP);
                            // String.split drops trailing empty items, so 1,2,, becomes two bytes.
                            String[] values = rawValue.split(regexp);
                            blobValue = new byte[values.length];
                            boolean change = false;
                            for (int i = 0; i < values.length; i++) {
                                // Empty items leave their slot at zero instead of shrinking the
                                // array; for example, 1,,3 split on a comma gives the bytes 1, 0,
                                // 3.
                                if (!TextUtils.isEmpty(values[i])) {
                                    // Byte.parseByte accepts only -128 to 127, so 200 throws
                                    // NumberFormatException.
                                    blobValue[i] = Byte.parseByte(values[i]);
                                    change = true;
                                }
                            }

                            // If any data found, write BLOB, otherwise write null
                            if (change) {
                                output.put(attribute.getName(), blobValue);
                            } else {
                                output.putNull(attribute.getName());
                            }
                        } else {
                            try {
                                // NO_WRAP matches the flag Value2StringConverter encodes with;
                                // invalid Base64 raises IllegalArgumentException, which is
                                // rethrown as the checked ConversionException.
                                blobValue = Base64.decode(rawValue, Base64.NO_WRAP);
                            } catch (IllegalArgumentException e) {
                                throw new ConversionException("Can not convert blob value, " +
                                        "details: " + e.getMessage());
                            }
                            output.put(attribute.getName(), blobValue);
                        }
                        break;
                    default:
                        // Any SQLiteType not handled above sets the column explicitly to null.
                        output.putNull(attribute.getName());
                        break;
                }
            }
        }
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
