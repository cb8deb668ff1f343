/*
 * Signals a violated NOT NULL constraint and can carry the name of the offending column; getColumn
 * returns null when a constructor without a column argument was used.
 */
package pl.torvitec.database.exceptions;

/**
 * When SQL column constraint of NOT NULL is violated
 *
 */
public class NotNullColumnException extends TorvitecDatabaseException {

	/**
	 * Set only by the three constructors that take a column name.
	 */
	private String column;

	public NotNullColumnException(String detailMessage) {
		super(detailMessage);
	}

	public NotNullColumnException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotNullColumnException(Throwable throwable) {
		super(throwable);
	}

	public NotNullColumnException(String detailMessage, String column) {
		super(detailMessage);
		this.column = column;
	}

	public NotNullColumnException(String detailMessage, Throwable throwable, String column) {
		super(detailMessage, throwable);
		this.column = column;
	}

	public NotNullColumnException(Throwable throwable, String column) {
		super(throwable);
		this.column = column;
	}

	public String getColumn() {
		return column;
	}
}
