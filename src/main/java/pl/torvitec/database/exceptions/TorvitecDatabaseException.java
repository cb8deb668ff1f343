/*
 * Common parent of database-module exceptions such as NotNullColumnException and
 * UniqueColumnException, so one catch covers them; its constructors only forward message and
 * cause.
 */
package pl.torvitec.database.exceptions;

import pl.torvitec.core.exceptions.TorvitecRuntimeException;

/**
 * Base exception for all database module specific exceptions
 *
 */
public class TorvitecDatabaseException extends TorvitecRuntimeException {

	public TorvitecDatabaseException(String detailMessage) {
		super(detailMessage);
	}

	public TorvitecDatabaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TorvitecDatabaseException(Throwable throwable) {
		super(throwable);
	}
}
