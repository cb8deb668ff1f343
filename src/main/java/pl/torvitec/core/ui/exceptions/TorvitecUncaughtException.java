/*
 * Extends Throwable directly, which makes it a checked throwable, and is built only from a message
 * plus a cause.
 */
package pl.torvitec.core.ui.exceptions;

public class TorvitecUncaughtException extends Throwable {
    public TorvitecUncaughtException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
