/*
 * ContextException subtype whose constructors pass a message, a message and cause, or only a cause
 * to the superclass.
 */
package pl.torvitec.core.context.exceptions;

public class CircularDependencyException extends ContextException {
	
	public CircularDependencyException(String detailMessage) {
		super(detailMessage);
	}
	
	public CircularDependencyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public CircularDependencyException(Throwable throwable) {
		super(throwable);
	}
}
