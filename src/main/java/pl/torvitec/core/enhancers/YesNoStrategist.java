package pl.torvitec.core.enhancers;

/**
 * Strategist's subtype that returns boolean information
 *
 * @param <T> Input data
 */
public abstract class YesNoStrategist<T> implements Strategist<Boolean, T> {
}
