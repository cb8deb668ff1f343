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
	 * @return type name as written in a column definition, with a space on each side, so it can
	 * follow the column name directly
	 */
	public String getName() {
		return " " + name() + " ";
	}
}
