/*
 * Runtime exception in the Torvitec hierarchy with message, cause, and message-with-cause
 * constructors.
 */
package pl.torvitec.core.exceptions;

public class TorvitecExtensionException extends TorvitecRuntimeException {
	public TorvitecExtensionException(String msg) {
		super(msg);
	}
	
	public TorvitecExtensionException(String msg, Throwable t) {
		super(msg, t);
	}
	
	public TorvitecExtensionException(Throwable t) {
		super(t);
	}
}
