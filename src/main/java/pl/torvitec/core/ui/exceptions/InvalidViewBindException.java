/*
 * A runtime exception in the TorvitecRuntimeException hierarchy; its three constructors hand a
 * message, a message with a cause, or only a cause straight to the superclass.
 */
package pl.torvitec.core.ui.exceptions;

import pl.torvitec.core.exceptions.TorvitecRuntimeException;

public class InvalidViewBindException extends TorvitecRuntimeException {
    public InvalidViewBindException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidViewBindException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InvalidViewBindException(Throwable throwable) {
        super(throwable);
    }
}
