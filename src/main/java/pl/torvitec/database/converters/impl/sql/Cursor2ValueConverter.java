/*
 * Reads one column of the current cursor row and turns it into a Java value for a model attribute.
 * The attribute's "sql_type" property picks the cursor getter, and its Java type picks the width,
 * such as Double or Float, Long or Short, Boolean or Character. If the SQL type is absent, the
 * column is not found, or the stored value is SQL NULL, handleNullValue builds a fallback from the
 * "default_value" and "not_null" properties. Dates are parsed with the "database.date.format"
 * pattern from the configuration.
 */
package pl.torvitec.database.converters.impl.sql;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.sqlite.SQLiteType;

/**
 * Helper class used to convert single cursor value to specific value
 */
public class Cursor2ValueConverter {

	private static final String TAG = "Cursor2ValueConverter";
	private Configuration configuration;

	/**
	 * Converts single value from cursor to specific value according to SQLiteType
	 * @param modelAttribute attribute metadata definition {@link ModelAttribute}
	 * @param cursor query cursor positioned at proper record level
	 * @return an object corresponding to cursor's column value
	 */
	public Object convert(Model model, Cursor cursor, ModelAttribute modelAttribute) {
		// Without a SQL type the cursor is not read at all, and the default handling at the end
		// decides the result.
		SQLiteType sqLiteType = (SQLiteType) modelAttribute.getProperty("sql_type");
		Class<?> attributeType = modelAttribute.getType();

		if (null != sqLiteType) {
			// The exact name is tried first; Locale.ENGLISH keeps the case mapping independent of
			// the device's default locale.
			int columnIndex = cursor.getColumnIndex(modelAttribute.getName());
			// fall back to upper and lower case column names
			if (columnIndex < 0) {
				columnIndex = cursor.getColumnIndex(modelAttribute.getName().toUpperCase(Locale.ENGLISH));
				if (columnIndex < 0) {
					columnIndex = cursor.getColumnIndex(modelAttribute.getName().toLowerCase(Locale.ENGLISH));
				}
			}
			if (columnIndex >= 0) {
				if (!cursor.isNull(columnIndex)) {
					// Exceptions from the getters or from date parsing in this block, including a
					// configuration that was never set, are logged and turned into null.
					try {
						switch (sqLiteType) {

							case BLOB:
								return cursor.getBlob(columnIndex);
							case REAL:
								// Only double attributes get a Double; any other attribute type
								// reads the column as a Float.
								if (attributeType == double.class || attributeType == Double.class) {
									return cursor.getDouble(columnIndex);
								} else {
									return cursor.getFloat(columnIndex);
								}
							case DATETIME: {
								// Text that does not match the configured pattern throws
								// ParseException, which the catch below turns into null.
								String dateString = cursor.getString(columnIndex);
								String format = configuration.getString("database.date.format");
								SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
								return formatter.parse(dateString);
							}
							case TEXT: {
								if (attributeType == Character.class || attributeType == char.class) {
									String s = cursor.getString(columnIndex);
									// An empty string gives null; a longer one keeps only its
									// first character, so "abc" becomes 'a'.
									if(!TextUtils.isEmpty(s)) {
										return s.charAt(0);
									} else {
										return null;
									}
								} else {
									return cursor.getString(columnIndex);
								}
							}
							case INTEGER:
								if (attributeType == long.class || attributeType == Long.class) {
									return cursor.getLong(columnIndex);
								} else if (attributeType == boolean.class || attributeType == Boolean.class) {
									// Any nonzero stored integer counts as true, so 2 or -1 both
									// give TRUE and only 0 gives FALSE.
									return !(cursor.getInt(columnIndex) == 0) ? Boolean.TRUE : Boolean.FALSE;
								} else if (attributeType == short.class || attributeType == Short.class) {
									return cursor.getShort(columnIndex);
								} else if (attributeType == byte.class || attributeType == Byte.class) {
									// The cast keeps only the low 8 bits, so a stored 300 comes
									// back as 44.
									return (byte) cursor.getShort(columnIndex);
								} else if(attributeType == int.class || attributeType == Integer.class) {
									return cursor.getInt(columnIndex);
								} else {
									return cursor.getInt(columnIndex);
								}
							default:
								return null;
						}
					} catch (Exception e) {
						Log.e(TAG, "Unable to read column value - returning null", e);
						return null;
					}
				} else {
					// Null and missing-column handling runs outside the try, so a default_value
					// that fails to parse throws to the caller instead of becoming null.
					return handleNullValue(model, attributeType, modelAttribute);
				}
			} else {
				return handleNullValue(model, attributeType, modelAttribute);
			}
		}
		return handleNullValue(model, attributeType, modelAttribute);
	}

	/**
	 * Primitive attributes without a default_value get FALSE, the zero character or a Byte 0; with
	 * one, the text is parsed for that exact primitive. Wrapper, String and Date attributes get
	 * the parsed default only when "not_null" is true and default_value exists, otherwise null.
	 * For example, a Long with not_null and default "5" yields 5L, but without not_null it yields
	 * null.
	 */
	@Nullable
	protected Object handleNullValue(Model model, Class<?> attributeType, ModelAttribute modelAttribute) {
		String defaultValue = (String) modelAttribute.getProperty("default_value");
		if(ReflectionUtils.isPrimitive(attributeType)) {
			if(!modelAttribute.hasProperty("default_value")) {
				if(attributeType == boolean.class) {
					return Boolean.FALSE;
				} else if(attributeType == char.class) {
					return (char)0;
				} else {
					return (byte)0;
				}
			} else {
				if(attributeType == int.class) {
					return Integer.parseInt(defaultValue);
				} else if(attributeType == long.class) {
					return Long.parseLong(defaultValue);
				} else if(attributeType == double.class) {
					return Double.parseDouble(defaultValue);
				} else if(attributeType == float.class) {
					return Float.parseFloat(defaultValue);
				} else if(attributeType == short.class) {
					return Short.parseShort(defaultValue);
				} else if(attributeType == byte.class) {
					return Byte.parseByte(defaultValue);
				} else if(attributeType == boolean.class) {
					return Boolean.parseBoolean(defaultValue);
				} else if(attributeType == char.class) {
					if(defaultValue.length() > 0) {
						return Character.valueOf(defaultValue.charAt(0));
					} else {
						return (char)0;
					}
				}
			}
		} else {
			if(modelAttribute.isPropertyTrue("not_null")) {
				if(modelAttribute.hasProperty("default_value")) {
					if(attributeType == Integer.class) {
						return Integer.parseInt(defaultValue);
					} else if(attributeType == Long.class) {
						return Long.parseLong(defaultValue);
					} else if(attributeType == Double.class) {
						return Double.parseDouble(defaultValue);
					} else if(attributeType == Float.class) {
						return Float.parseFloat(defaultValue);
					} else if(attributeType == Short.class) {
						return Short.parseShort(defaultValue);
					} else if(attributeType == Byte.class) {
						return Byte.parseByte(defaultValue);
					} else if(attributeType == Boolean.class) {
						return Boolean.parseBoolean(defaultValue);
					} else if(attributeType == Character.class) {
						// Unlike the primitive branch, an empty default for Character falls
						// through to the final null.
						if(defaultValue.length() > 0) {
							return Character.valueOf(defaultValue.charAt(0));
						}
					} else if(attributeType == String.class) {
						return defaultValue;
					} else if(attributeType == Date.class) {
						try {
							// Only ParseException is caught here, so a configuration that was
							// never set throws instead of returning null.
							String format = configuration.getString("database.date.format");
							SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
							return formatter.parse(defaultValue);
						} catch (ParseException e) {
							Log.e("Cursor2ValueConverter", "Unable to parse default date - parsing as null", e);
						}
					}
				} 
			}
		}
		return null;
	}

	/**
	 * Needed before reading DATETIME columns or Date defaults.
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

}
