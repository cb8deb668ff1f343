package pl.torvitec.core.handlers;

import java.io.Serializable;

/**
 * Generic interface for handling various stuff
 *
 * @param <T> Type that will be processed in handle method
 */
public interface Handler<T> extends Serializable {
    /**
     * Processes one item; implementations are Serializable through this interface.
     */
    void handle(T item);
}
