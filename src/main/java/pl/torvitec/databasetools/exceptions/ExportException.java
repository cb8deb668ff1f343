package pl.torvitec.databasetools.exceptions;

/**
 * Checked exception for exports that cannot be completed, such as a missing target or unreadable
 * data.
 */
public class ExportException extends Exception {

    public ExportException(String message) {
        super(message);
    }

    public ExportException(Throwable cause) {
        super(cause);
    }
}
