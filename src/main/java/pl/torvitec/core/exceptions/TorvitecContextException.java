/*
 * Runtime exception thrown by the context manager when an instance cannot be resolved, created or
 * injected.
 */
package pl.torvitec.core.exceptions;

public class TorvitecContextException extends TorvitecRuntimeException {
	public TorvitecContextException(String msg) {
		super(msg);
	}
	
	public TorvitecContextException(String msg, Throwable t) {
		super(msg, t);
	}
	
	public TorvitecContextException(Throwable t) {
		super(t);
	}
}
