package pl.torvitec.core.exceptions;

/**
 * Exception type for not so important conversion errors - it should only signal there were non
 * vital conversion problems
 */
public class MinorConversionException extends ConversionException {
    /**
     * Catch this type separately from ConversionException to tell non-vital problems apart from
     * real failures.
     */
    public MinorConversionException(String message) {
        super(message);
    }

    public MinorConversionException(String message, Throwable cause) {
        super(message, cause);
    }

    public MinorConversionException(Throwable cause) {
        super(cause);
    }
}
