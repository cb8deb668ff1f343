package pl.torvitec.core.configuration;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents configuration values delivered by specific configuration provider
 * 
 * @see ConfigurationProvider
 */
public interface Configuration {

	/**
	 * Changed observers list will receive notifications about changed keys for that configuration
	 * 
	 * @param observer configuration observer
	 */
	void addObserver(ConfigurationObserver observer);

	/**
	 * @return configuration values as map
	 */
	Map<String, Serializable> asMap();
	
	/**
	 * Changed observers list will stop receiving any notifications about changed keys for that configuration
	 * 
	 * @param observer that was previously registered with {@link #addObserver(ConfigurationObserver)}
	 */
	void deleteObserver(ConfigurationObserver observer);
	
	/**
	 * Remove all observers for that configuration
	 */
	void deleteObservers();

	/**
	 * @return boolean for <b>key</b> or null if such key does not exists
	 */
	Boolean getBoolean(String key);
	
	/**
	 * @return boolean for <b>key</b> or <b>defaultValue</b> if such key does not exists
	 */
	default boolean getBoolean(String key, Boolean defaultValue) {
		// The result is unboxed to the primitive return type, so a missing key with a null
		// defaultValue throws NullPointerException instead of returning null.
		Boolean defined = getBoolean(key);
		
		return defined != null ? defined : defaultValue;
	}

	/**
	 * @return char for <b>key</b> or null if such key does not exists
	 */
	Character getCharacter(String key);
	
	/**
	 * @return char for <b>key</b> or <b>defaultValue</b> if such key does not exists
	 */
	default char getCharacter(String key, Character defaultValue) {
		// Unboxed on return: a missing key with a null defaultValue throws NullPointerException.
		Character defined = getCharacter(key);
		
		return defined != null ? defined : defaultValue;
	}

	/**
	 * @return double for <b>key</b> or null if such key does not exists
	 */
	Double getDouble(String key);
	
	/**
	 * @return double for <b>key</b> or <b>defaultValue</b> if such key does not exists
	 */
	default double getDouble(String key, Double defaultValue) {
		// Unboxed on return: a missing key with a null defaultValue throws NullPointerException.
		Double defined = getDouble(key);
		
		return defined != null ? defined : defaultValue;
	}

	/**
	 * @return float for <b>key</b> or null if such key does not exists
	 */
	Float getFloat(String key);
	
	/**
	 * @return float for <b>key</b> or <b>defaultValue</b> if such key does not exists
	 */
	default float getFloat(String key, Float defaultValue) {
		// Unboxed on return: a missing key with a null defaultValue throws NullPointerException.
		Float defined = getFloat(key);
		
		return defined != null ? defined : defaultValue;
	}

	/**
	 * @return integer for <b>key</b> or null if such key does not exists
	 */
	Integer getInteger(String key);
	
	/**
	 * @return integer for <b>key</b> or <b>defaultValue</b> if such key does not exists
	 */
	default int getInteger(String key, Integer defaultValue) {
		// Unboxed on return: a missing key with a null defaultValue throws NullPointerException.
		Integer defined = getInteger(key);
		
		return defined != null ? defined : defaultValue;
	}

	/**
	 * @return long for <b>key</b> or null if such key does not exists
	 */
	Long getLong(String key);
	
	/**
	 * @return long for <b>key</b> or <b>defaultValue</b> if such key does not exists
	 */
	default long getLong(String key, Long defaultValue) {
		// Unboxed on return: a missing key with a null defaultValue throws NullPointerException.
		Long defined = getLong(key);
		
		return defined != null ? defined : defaultValue;
	}

	/**
	 * @return short for <b>key</b> or null if such key does not exists
	 */
	Short getShort(String key);
	
	/**
	 * @return short for <b>key</b> or <b>defaultValue</b> if such key does not exists
	 */
	default short getShort(String key, Short defaultValue) {
		// Unboxed on return: a missing key with a null defaultValue throws NullPointerException.
		Short defined = getShort(key);
		
		return defined != null ? defined : defaultValue;
	}

	/**
	 * @return string for <b>key</b> or null if such key does not exists
	 */
	String getString(String key);
	
	/**
	 * @return string for <b>key</b> or <b>defaultValue</b> if such key does not exists
	 */
	default String getString(String key, String defaultValue) {
		// Nothing is unboxed here, so unlike the other getters a null defaultValue is simply
		// returned as null.
		String defined = getString(key);
		
		return defined != null ? defined : defaultValue;
	}
	
	/**
	 * Define new boolean value, this operation is only supported if configuration is mutable
	 */
	default void setProperty(String key, Boolean value) {
		// Read-only is the default. A mutable configuration must override each setProperty
		// overload it accepts, or calls for that type fail here.
		throw new UnsupportedOperationException("Read-only configuration");
	}
	
	/**
	 * Define new char value, this operation is only supported if configuration is mutable
	 */
	default void setProperty(String key, Character value) {
		throw new UnsupportedOperationException("Read-only configuration");
	}
	
	/**
	 * Define new double value, this operation is only supported if configuration is mutable
	 */
	default void setProperty(String key, Double value) {
		throw new UnsupportedOperationException("Read-only configuration");
	}
	
	/**
	 * Define new float value, this operation is only supported if configuration is mutable
	 */
	default void setProperty(String key, Float value) {
		throw new UnsupportedOperationException("Read-only configuration");
	}
	
	/**
	 * Define new int value, this operation is only supported if configuration is mutable
	 */
	default void setProperty(String key, Integer value) {
		throw new UnsupportedOperationException("Read-only configuration");
	}
	
	/**
	 * Define new long value, this operation is only supported if configuration is mutable
	 */
	default void setProperty(String key, Long value) {
		throw new UnsupportedOperationException("Read-only configuration");
	}
	
	/**
	 * Define new short value, this operation is only supported if configuration is mutable
	 */
	default void setProperty(String key, Short value) {
		throw new UnsupportedOperationException("Read-only configuration");
	}
	
	/**
	 * Define new String value, this operation is only supported if configuration is mutable
	 */
	default void setProperty(String key, String value) {
		throw new UnsupportedOperationException("Read-only configuration");
	}
}
