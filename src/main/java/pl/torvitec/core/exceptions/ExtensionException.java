package pl.torvitec.core.exceptions;

/**
 * Base for extension failures; unchecked, since it extends TorvitecRuntimeException.
 */
public class ExtensionException extends TorvitecRuntimeException {
	public ExtensionException(String message) {
		super(message);
	}

	public ExtensionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExtensionException(Throwable cause) {
		super(cause);
	}
}
