/*
 * Collects configuration entries in a Hashtable and turns them into an ApplicationConfiguration
 * when built. Values arrive one at a time through the typed setProperty overloads, which all go
 * through setPropertyInternal, or in bulk by copying another Configuration's map.
 */
package pl.torvitec.core.configuration.builder.impl;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builder.ConfigurationBuilder;
import pl.torvitec.core.internal.configuration.ApplicationConfiguration;

/**
 * Basic configuration builder
 */
public class BaseConfigurationBuilder implements ConfigurationBuilder {

	/**
	 * Backing store for all added entries; Hashtable rejects null keys and values, so setting a
	 * null value throws NullPointerException.
	 */
	private Map<String, Serializable> configuration = new Hashtable<String, Serializable>();

	@Override
	public Configuration build() {
		return new ApplicationConfiguration(configuration);
	}

	protected ConfigurationBuilder addConfiguration(Configuration configuration) {
		// Copies every entry of the other configuration's map; for a key already present the
		// incoming value wins, e.g. a=1 followed by merging a=2 leaves a=2.
		this.configuration.putAll(configuration.asMap());
		return this;
	}

	protected ConfigurationBuilder addConfiguration(ConfigurationBuilder builder) {
		// Builds the other builder first, so its entries are merged as a finished Configuration.
		return addConfiguration(builder.build());
	}

	protected ConfigurationBuilder setProperty(String key, String value) {
		return setPropertyInternal(key, value);
	}

	protected ConfigurationBuilder setProperty(String key, Short value) {
		return setPropertyInternal(key, value);
	}

	protected ConfigurationBuilder setProperty(String key, Integer value) {
		return setPropertyInternal(key, value);
	}

	protected ConfigurationBuilder setProperty(String key, Long value) {
		return setPropertyInternal(key, value);
	}

	protected ConfigurationBuilder setProperty(String key, Float value) {
		return setPropertyInternal(key, value);
	}

	protected ConfigurationBuilder setProperty(String key, Double value) {
		return setPropertyInternal(key, value);
	}

	protected ConfigurationBuilder setProperty(String key, Boolean value) {
		return setPropertyInternal(key, value);
	}

	protected ConfigurationBuilder setProperty(String key, Character value) {
		return setPropertyInternal(key, value);
	}

	/**
	 * Shared path for all typed setters; it replaces any existing value for the key and returns
	 * this builder so calls can chain.
	 */
	protected ConfigurationBuilder setPropertyInternal(String key, Serializable value) {
		this.configuration.put(key, value);
		return this;
	}
}
