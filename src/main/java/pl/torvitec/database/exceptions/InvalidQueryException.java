package pl.torvitec.database.exceptions;

import pl.torvitec.core.exceptions.TorvitecRuntimeException;

/**
 * Extends TorvitecRuntimeException directly, so handlers that catch TorvitecDatabaseException do not
 * receive it.
 */
public class InvalidQueryException extends TorvitecRuntimeException {

	public InvalidQueryException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidQueryException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidQueryException(Throwable throwable) {
		super(throwable);
	}

}
