/*
 * Runtime exception that can carry an integer error code next to its message or cause. Only the
 * two constructors taking an int set the code; after any other constructor, getError returns null.
 */
package pl.torvitec.core.exceptions;

/**
 * Runtime exception for reporting OS errors
 */
public class IORuntimeException extends TorvitecRuntimeException {
    private Integer error;

    public IORuntimeException(String message, int error) {
        super(message);
        this.error = error;
    }

    public IORuntimeException(String message) {
        super(message);
    }

    public IORuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IORuntimeException(Throwable cause) {
        super(cause);
    }

    public IORuntimeException(Throwable cause, int error) {
        super(cause);
        this.error = error;
    }

    public Integer getError() {
        return error;
    }
}
