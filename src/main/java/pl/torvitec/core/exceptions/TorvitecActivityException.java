/*
 * Runtime exception in the Torvitec hierarchy that only forwards a message, a cause, or both.
 */
package pl.torvitec.core.exceptions;

public class TorvitecActivityException extends TorvitecRuntimeException {
	public TorvitecActivityException(String msg) {
		super(msg);
	}
	
	public TorvitecActivityException(String msg, Throwable t) {
		super(msg, t);
	}
	
	public TorvitecActivityException(Throwable t) {
		super(t);
	}
}
