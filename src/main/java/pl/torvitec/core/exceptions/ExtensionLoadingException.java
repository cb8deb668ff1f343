/*
 * Gives extension failures their own subtype under ExtensionException, so they can be caught apart
 * from other extension errors.
 */
package pl.torvitec.core.exceptions;

public class ExtensionLoadingException extends ExtensionException {
	public ExtensionLoadingException(String message) {
		super(message);
	}

	public ExtensionLoadingException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExtensionLoadingException(Throwable cause) {
		super(cause);
	}
}
