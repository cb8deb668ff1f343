/*
 * Runtime exception for failed value conversions, built from a message, a message with a cause, or
 * a cause alone.
 */
package pl.torvitec.core.exceptions;

/**
 * Value conversions exception
 */
public class ConversionException extends TorvitecRuntimeException {
    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConversionException(Throwable cause) {
        super(cause);
    }
}
