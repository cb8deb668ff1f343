package pl.torvitec.database.populators;

/**
 * Fills an object with the given value
 *
 * @param <T> type of populated object
 * @param <V> type of value
 */
public interface Populator<T, V> {

	void populate(T object, V value);

}
