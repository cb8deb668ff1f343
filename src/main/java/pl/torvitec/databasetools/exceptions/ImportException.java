/*
 * Checked exception for import failures, carrying a message, a cause, or both.
 */
package pl.torvitec.databasetools.exceptions;

public class ImportException extends Exception {

    public ImportException(String message) {
        super(message);
    }

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImportException(Throwable cause) {
        super(cause);
    }
}
