/*
 * IOException subtype that can carry the MediaService storage state observed when storage could
 * not be used. Its cause is optional.
 */
package pl.torvitec.media.exceptions;

import java.io.IOException;

import pl.torvitec.media.services.MediaService;

public class MediaStorageUnavailableException extends IOException {

    /**
     * Set only by the two constructors that take a state, and otherwise left null.
     */
    private MediaService.MediaStorageState storageState;

    public MediaStorageUnavailableException(String message) {
        super(message);
    }

    public MediaStorageUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaStorageUnavailableException(String message, MediaService.MediaStorageState storageState) {
        super(message);
        this.storageState = storageState;
    }

    public MediaStorageUnavailableException(String message, MediaService.MediaStorageState storageState, Throwable cause) {
        super(message, cause);
        this.storageState = storageState;
    }

    /**
     * Returns null for exceptions built with the first two constructors, so callers must check
     * before using it.
     */
    public MediaService.MediaStorageState getStorageState() {
        return storageState;
    }
}
