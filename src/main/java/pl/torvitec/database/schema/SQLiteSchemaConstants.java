/*
 * Holds string names for attribute options, in a non-instantiable holder of constants.
 */
package pl.torvitec.database.schema;

public final class SQLiteSchemaConstants {

	/**
	 * The private constructor stops instances being created, since the class only carries
	 * constants.
	 */
	private SQLiteSchemaConstants() {
	}

	// Database attribute options
	public static final String DEFAULT_VALUE = "default_value";
	public static final String UNIQUE = "unique";
	public static final String NOT_NULL = "not_null";
	public static final String SQL_TYPE = "sql_type";
	public static final String COMPOSITION = "composition";
	public static final String SORT_BY_REF = "sort_ref";
	public static final String CUSTOM_QUERY = "custom_query";
}
