/*
 * Stores typed configuration values in a SharedPreferences instance and passes its change events
 * on to ConfigurationObserver objects. Every getter except getString checks contains first, so a
 * missing key gives null instead of the zero or false default. Short, Integer and Character values
 * share int storage, and Double values are stored as floats. Each setter writes one value through
 * its own editor and calls apply. observersMap pairs each observer with the listener registered
 * for it, so that listener can later be unregistered.
 */
package pl.torvitec.commons.internal.configuration.impl;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationObserver;

/**
 * Simple {@link Configuration} implementation using {@link SharedPreferences} as the configuration
 * storage.
 *
 * @see Configuration
 */
public class SharedPreferencesConfiguration implements Configuration {

    protected SharedPreferences sharedPreferences;

    /**
     * Maps each observer to the listener currently registered for it. Only addObserver adds
     * entries, and both delete methods unregister a listener before dropping its entry, so the map
     * and the registered listeners stay in step. The map also holds a strong reference to each
     * listener, which SharedPreferences itself keeps only weakly.
     */
    protected Map<ConfigurationObserver, OnSharedPreferenceChangeListener> observersMap =
            new HashMap<ConfigurationObserver, OnSharedPreferenceChangeListener>();

    /**
     * @param sharedPreferences Shared preferences used as the storage.
     */
    public SharedPreferencesConfiguration(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    @Override
    public Short getShort(String key) {
        // The stored int is narrowed to short, so out-of-range values wrap: a stored 70000 comes
        // back as 4464.
        return sharedPreferences.contains(key) ? (short) sharedPreferences.getInt(key, 0) : null;
    }

    @Override
    public Integer getInteger(String key) {
        return sharedPreferences.contains(key) ? sharedPreferences.getInt(key, 0) : null;
    }

    @Override
    public Long getLong(String key) {
        return sharedPreferences.contains(key) ? sharedPreferences.getLong(key, 0) : null;
    }

    @Override
    public Float getFloat(String key) {
        return sharedPreferences.contains(key) ? sharedPreferences.getFloat(key, 0) : null;
    }

    @Override
    public Double getDouble(String key) {
        // Doubles are kept as floats, so extra precision is lost: setting 0.1 reads back as
        // 0.10000000149011612.
        return sharedPreferences.contains(key) ? (double) sharedPreferences.getFloat(key, 0) : null;
    }

    @Override
    public Boolean getBoolean(String key) {
        return sharedPreferences.contains(key) ? sharedPreferences.getBoolean(key, false) : null;
    }

    @Override
    public Character getCharacter(String key) {
        // The stored int is narrowed to a char, keeping only its low 16 bits as the character
        // code.
        return sharedPreferences.contains(key) ? (char) sharedPreferences.getInt(key, 0) : null;
    }

    @Override
    public void setProperty(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public void setProperty(String key, Short value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public void setProperty(String key, Integer value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public void setProperty(String key, Long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    @Override
    public void setProperty(String key, Float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    @Override
    public void setProperty(String key, Double value) {
        // Narrows to float to match the float storage that getDouble reads.
        sharedPreferences.edit().putFloat(key, value.floatValue()).apply();
    }

    @Override
    public void setProperty(String key, Boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void setProperty(String key, Character value) {
        // The char is widened to its int code, so 'A' is stored as 65.
        sharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public Map<String, Serializable> asMap() {
        // The map holds every key in the file, including keys written by code outside this class.
        return (Map<String, Serializable>) sharedPreferences.getAll();
    }

    @Override
    public void addObserver(ConfigurationObserver configurationObserver) {
        // The new value is read back through getAll, so a removed key is reported with a null
        // value.
        OnSharedPreferenceChangeListener delegate = (sharedPreferences, key) ->
                configurationObserver.propertyChanged(key,
                        (Serializable) sharedPreferences.getAll().get(key));
        // Adding the same observer again replaces its listener, and the old listener is
        // unregistered so the observer is not notified twice.
        OnSharedPreferenceChangeListener previous = observersMap.put(configurationObserver, delegate);
        if (previous != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(previous);
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(delegate);
    }

    @Override
    public void deleteObserver(ConfigurationObserver configurationObserver) {
        OnSharedPreferenceChangeListener delegate = observersMap.get(configurationObserver);
        // An observer that was never added is ignored.
        if (delegate != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(delegate);
            observersMap.remove(configurationObserver);
        }
    }

    @Override
    public void deleteObservers() {
        for (Entry<ConfigurationObserver, OnSharedPreferenceChangeListener> entry :
                observersMap.entrySet()) {
            // Unregisters every listener first, then empties the map in one step after the loop,
            // so the entry set is not changed while it is being walked.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(entry.getValue());
        }
        observersMap.clear();
    }

}
