package pl.torvitec.core.enhancers;

import java.io.Serializable;

/**
 * Interface for making decisions based on some information
 *
 * @param <R> Return type
 * @param <T> Input data
 */
public interface Strategist<R, T> extends Serializable {
    /**
     * Returns a decision derived from the given input.
     */
    R makeDecision(T data);
}
