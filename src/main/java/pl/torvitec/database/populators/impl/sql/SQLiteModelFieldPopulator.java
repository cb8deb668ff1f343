/*
 * SQLite binding for the field populator: reading delegates to a Cursor2ValueConverter, and
 * writing puts the converted value into ContentValues under the attribute name. Non-null values
 * are dispatched by runtime type to the matching ContentValues put, with dates formatted as text
 * using a configured pattern. Null values fall back to a default_value property or SQL NULL,
 * unless the attribute is not-null.
 */
package pl.torvitec.database.populators.impl.sql;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.database.converters.impl.sql.Cursor2ValueConverter;
import pl.torvitec.database.exceptions.NotNullColumnException;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.populators.impl.AbstractModelFieldPopulator;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.ModelType;

public class SQLiteModelFieldPopulator extends AbstractModelFieldPopulator<Cursor, ContentValues, ModelType, ModelAttribute> {

	protected Cursor2ValueConverter valueConverter;

	/**
	 * Supplies the database.date.format pattern; needed only when a Date value is written.
	 */
	protected Configuration configuration;

	@Override
	protected void doPopulateTo(ContentValues target, Object value, Model model, ModelType type,
			ModelAttribute attribute) {

		if (value != null) {
			if (value instanceof String) {
				target.put(attribute.getName(), (String) value);
			} else if (value instanceof Integer) {
				target.put(attribute.getName(), (Integer) value);
			} else if (value instanceof Long) {
				target.put(attribute.getName(), (Long) value);
			} else if (value instanceof Float) {
				target.put(attribute.getName(), (Float) value);
			} else if (value instanceof Double) {
				target.put(attribute.getName(), (Double) value);
			} else if (value instanceof Boolean) {
				target.put(attribute.getName(), (Boolean) value);
			} else if (value instanceof Short) {
				target.put(attribute.getName(), (Short) value);
			} else if (value instanceof Byte) {
				target.put(attribute.getName(), (Byte) value);
			} else if (value instanceof Character) {
				// ContentValues has no Character overload, so a character is stored as a
				// one-character string.
				target.put(attribute.getName(), value.toString());
			} else if (value instanceof byte[]) {
				target.put(attribute.getName(), (byte[]) value);
			} else if (value instanceof Date) {
				String dateFormat = configuration.getString("database.date.format");
				// A formatter is built per call with an English locale, so month and day names do
				// not depend on the device locale.
				SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
				target.put(attribute.getName(), dateFormatter.format(value));
			} else {
				// Any other type is rejected, so such attributes need a converter producing one of
				// the types above.
				throw new ConversionException("Unsupported type " + value.getClass());
			}
		} else {
			// Id attributes are exempt so a null id can be written, and a default_value property
			// also lifts the not-null check.
			if (attribute.isPropertyTrue("not_null") && !attribute.isId() && !attribute.hasProperty("default_value")) {
				throw new NotNullColumnException("Attribute " + attribute.getName() + " can not be null", attribute.getName());
			}
			if (attribute.hasProperty("default_value")) {
				// The default is cast to String, so the property must hold a String.
				target.put(attribute.getName(), (String) attribute.getProperty("default_value"));
			} else {
				target.putNull(attribute.getName());
			}
		}
	}

	@Override
	protected Object doConvertFrom(Cursor target, Model model, ModelType type, ModelAttribute attribute) {
		return valueConverter.convert(model, target, attribute);
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void setValueConverter(Cursor2ValueConverter valueConverter) {
		this.valueConverter = valueConverter;
	}
}
