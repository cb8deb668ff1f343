package pl.torvitec.core.enhancers;

import java.io.Serializable;

/**
 * Interface for enhancing objects with other objects
 *
 * @param <R> Return type
 * @param <T> Input type
 */
public interface Enhancer<R, T> extends Serializable {
    /**
     * Returns the enhanced result for the given input.
     */
    R enhance(T data);
}
