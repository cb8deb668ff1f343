package pl.torvitec.core.context.exceptions;

import pl.torvitec.core.exceptions.TorvitecContextException;

/**
 * Base of the exceptions the context reports when an instance cannot be found, created or injected.
 */
public class ContextException extends TorvitecContextException {

	public ContextException(String detailMessage) {
		super(detailMessage);
	}

	public ContextException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ContextException(Throwable throwable) {
		super(throwable);
	}
}
