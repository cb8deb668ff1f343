/*
 * Checked IOException subtype with a message and an optional cause; it adds no state.
 */
package pl.torvitec.media.exceptions;

import java.io.IOException;

public class UriPermissionException extends IOException {

    public UriPermissionException(String message) {
        super(message);
    }

    public UriPermissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
