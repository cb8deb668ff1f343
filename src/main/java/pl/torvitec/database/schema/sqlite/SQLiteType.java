package pl.torvitec.database.schema.sqlite;

/**
 * SQLite column types of model attributes
 */
public enum SQLiteType {
	TEXT,
	INTEGER,
	REAL,
	BLOB,
	DATETIME;

	/**
	 * @return type name used in table definitions
	 */
	public String getName() {
		return name();
	}
}
