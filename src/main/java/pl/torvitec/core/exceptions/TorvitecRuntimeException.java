/*
 * Common unchecked root: ExtensionException, ExtensionLoadingException and ReflectionException all
 * extend it, so one catch covers all of them.
 */
package pl.torvitec.core.exceptions;

public class TorvitecRuntimeException extends RuntimeException {

	public TorvitecRuntimeException(String message) {
		super(message);
	}

	public TorvitecRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public TorvitecRuntimeException(Throwable cause) {
		super(cause);
	}
}
