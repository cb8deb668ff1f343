/*
 * Checked IOException subtype holding only a message and an optional cause, with no fields of its
 * own.
 */
package pl.torvitec.media.exceptions;

import java.io.IOException;

public class InvalidMethodCallException extends IOException {

    public InvalidMethodCallException(String message) {
        super(message);
    }

    public InvalidMethodCallException(String message, Throwable cause) {
        super(message, cause);
    }

}
