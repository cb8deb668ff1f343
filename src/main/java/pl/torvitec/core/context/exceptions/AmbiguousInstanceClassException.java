/*
 * ContextException subtype offering three constructor forms: a message alone, a message with its
 * cause, or a cause alone.
 */
package pl.torvitec.core.context.exceptions;

public class AmbiguousInstanceClassException extends ContextException {

	public AmbiguousInstanceClassException(String detailMessage) {
		super(detailMessage);
	}
	
	public AmbiguousInstanceClassException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public AmbiguousInstanceClassException(Throwable throwable) {
		super(throwable);
	}
}
