/*
 * Reports that a record would duplicate unique values already held by another row, optionally
 * carrying the names of the unique columns involved.
 */
package pl.torvitec.database.exceptions;

import java.util.List;

public class UniqueColumnException extends TorvitecDatabaseException {
	/**
	 * Stays null for constructors without a columns list; the list passed in is stored by
	 * reference, not copied.
	 */
	private List<String> columns;

	public UniqueColumnException(String detailMessage) {
		super(detailMessage);
	}

	public UniqueColumnException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UniqueColumnException(Throwable throwable) {
		super(throwable);
	}

	public UniqueColumnException(String detailMessage, List<String> columns) {
		super(detailMessage);
		this.columns = columns;
	}

	public UniqueColumnException(String detailMessage, Throwable throwable, List<String> columns) {
		super(detailMessage, throwable);
		this.columns = columns;
	}

	public UniqueColumnException(Throwable throwable, List<String> columns) {
		super(throwable);
		this.columns = columns;
	}

	public List<String> getColumns() {
		return columns;
	}
}
