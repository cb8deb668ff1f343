/*
 * Turns a column value back into text for export. Primitive wrappers and String go through
 * toString, a Date through the configured database.date.format pattern, and byte arrays become
 * either separator-joined byte numbers or Base64, depending on the byte-blob-format setting. Null
 * and any other type give null, and convertFrom provides no reverse conversion. setConfiguration
 * must be called before dates or blobs are converted.
 */
package pl.torvitec.databasetools.converters;

import android.content.Context;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.database.utils.Config;
import pl.torvitec.databasetools.DatabaseToolsExtension;

public class Value2StringConverter implements Converter<Object, String> {

    private Context context;
    private Configuration configuration;

    protected Value2StringConverter() {
    }

    @Override
    public String convertTo(Class<?> targetClass, Object value, Map<String, Object> params) {
        if (value != null) {
            // Matched by exact runtime class, which for a boxed value is its wrapper class.
            if (Config.PRIMITIVE_TYPE.contains(value.getClass())) {
                return value.toString();
            } else if (value instanceof Date) {
                String dateFormat = configuration.getString("database.date.format");
                // Locale.ENGLISH keeps month and day names independent of the device locale, and a
                // new formatter per call avoids sharing a SimpleDateFormat, which is not
                // thread-safe.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                return sdf.format(value);
            } else if (value.getClass().equals(byte[].class)) {
                byte[] blob = (byte[]) value;

                if (configuration.getBoolean(
                        DatabaseToolsExtension.CONFIG_BYTE_BLOB_FORMAT, false)) {
                    // A comma is used when the key is unset.
                    String separator = configuration.getString(DatabaseToolsExtension
                            .CONFIG_IMPORT_CSV_ARRAY_SEPARATOR, ",");
                    StringBuilder builder;
                    // Under the byte format, an empty array falls through to return null, while
                    // Base64 encoding gives an empty string for it.
                    if (blob.length > 0) {
                        builder = new StringBuilder();
                        for (byte aBlob : blob) {
                            builder.append(aBlob).append(separator);
                        }
                        // Removes the trailing separator; for example, bytes 1 and -2 with a comma
                        // build 1,-2, and are trimmed to 1,-2.
                        int ind = builder.lastIndexOf(separator);
                        builder.delete(ind, builder.length());
                        return builder.toString();
                    }
                } else {
                    return Base64.encodeToString(blob, Base64.NO_WRAP);
                }
            }
        }

        return null;
    }

    @Override
    @Deprecated
    public Object convertFrom(Class<?> targetClass, String value, Map<String, Object> params)
            throws ConversionException {
        // Always returns null; String2ContentValuesConverter does the parsing of text back into
        // values.
        return null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
