/*
 * Unchecked exception that sits beside ExtensionException under TorvitecRuntimeException; each
 * constructor passes its message and cause through unchanged.
 */
package pl.torvitec.core.exceptions;

public class ReflectionException extends TorvitecRuntimeException {

	public ReflectionException(String message) {
		super(message);
	}

	public ReflectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReflectionException(Throwable cause) {
		super(cause);
	}
}
