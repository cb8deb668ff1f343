package pl.torvitec.core.exceptions;

import java.io.IOException;

/**
 * This exception is used to signal that algorithm should retry later
 */
public class RetryLaterException extends IOException {
    /**
     * Default wait used whenever a constructor receives a null timeout.
     */
    private long timeout = 60000L;

    /**
     * Extends IOException, so it is a checked exception, unlike the Torvitec runtime exceptions.
     */
    public RetryLaterException(Long timeout) {
        if (timeout != null) {
            this.timeout = timeout;
        }
    }

    public RetryLaterException(String message, Long timeout) {
        super(message);
        if (timeout != null) {
            this.timeout = timeout;
        }
    }

    public RetryLaterException(String message, Throwable cause, Long timeout) {
        super(message, cause);
        if (timeout != null) {
            this.timeout = timeout;
        }
    }

    public RetryLaterException(Throwable cause, Long timeout) {
        super(cause);
        if (timeout != null) {
            this.timeout = timeout;
        }
    }

    /**
     * Returns the supplied timeout, or 60000 when null was given.
     */
    public long getTimeout() {
        return timeout;
    }
}
