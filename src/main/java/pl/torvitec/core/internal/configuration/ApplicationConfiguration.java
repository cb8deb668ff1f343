/*
 * Holds typed configuration values in a map of serializable values and tells registered observers
 * whenever a write changes a value. Every typed getter and setter funnels into getProperty or
 * setPropertyInternal, so all reads and writes use the one backing map given at construction.
 * Observers sit in a Vector and are called on the writing thread, after the map has been updated.
 */
package pl.torvitec.core.internal.configuration;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationObserver;

public class ApplicationConfiguration implements Configuration {

    /**
     * Kept free of duplicates by addObserver, and read only through a copy when notifying.
     */
    private final Vector<ConfigurationObserver> observers = new Vector<ConfigurationObserver>();

    private final Map<String, Serializable> configuration;

    /**
     * The map is stored as given, not copied, so writes here show up in the caller's map and the
     * other way round.
     */
    public ApplicationConfiguration(Map<String, Serializable> configuration) {
        this.configuration = configuration;
    }

    @Override
    public String getString(String propertyName) {
        return getProperty(propertyName, String.class);
    }

    @Override
    public Short getShort(String propertyName) {
        return getProperty(propertyName, Short.class);
    }

    @Override
    public Integer getInteger(String propertyName) {
        return getProperty(propertyName, Integer.class);
    }

    @Override
    public Long getLong(String propertyName) {
        return getProperty(propertyName, Long.class);
    }

    @Override
    public Float getFloat(String propertyName) {
        return getProperty(propertyName, Float.class);
    }

    @Override
    public Double getDouble(String propertyName) {
        return getProperty(propertyName, Double.class);
    }

    @Override
    public Boolean getBoolean(String propertyName) {
        return getProperty(propertyName, Boolean.class);
    }

    @Override
    public Character getCharacter(String propertyName) {
        return getProperty(propertyName, Character.class);
    }

    @Override
    public void setProperty(String propertyName, String value) {
        setPropertyInternal(propertyName, value);
    }

    @Override
    public void setProperty(String propertyName, Short value) {
        setPropertyInternal(propertyName, value);
    }

    @Override
    public void setProperty(String propertyName, Integer value) {
        setPropertyInternal(propertyName, value);
    }

    @Override
    public void setProperty(String propertyName, Long value) {
        setPropertyInternal(propertyName, value);
    }

    @Override
    public void setProperty(String propertyName, Float value) {
        setPropertyInternal(propertyName, value);
    }

    @Override
    public void setProperty(String propertyName, Double value) {
        setPropertyInternal(propertyName, value);
    }

    @Override
    public void setProperty(String propertyName, Boolean value) {
        setPropertyInternal(propertyName, value);
    }

    @Override
    public void setProperty(String propertyName, Character value) {
        setPropertyInternal(propertyName, value);
    }

    /**
     * Returns the backing map itself; putting into it changes values but notifies no observer.
     */
    @Override
    public Map<String, Serializable> asMap() {
        return configuration;
    }

    @Override
    public void addObserver(ConfigurationObserver observer) {
        // A repeated registration is ignored, so an observer is called at most once per change.
        if (!observers.contains(observer))
            observers.addElement(observer);
    }

    @Override
    public void deleteObserver(ConfigurationObserver observer) {
        observers.removeElement(observer);
    }

    @Override
    public void deleteObservers() {
        observers.removeAllElements();
    }

    /**
     * The class argument plays no part at run time because the cast is erased. A missing key gives
     * null, and a value of another type, such as an Integer read through getString, fails with
     * ClassCastException in the typed getter rather than here.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Serializable> T getProperty(String propertyName, Class<T> returnType) {
        return (T)configuration.get(propertyName);
    }

    protected void setPropertyInternal(String propertyName, Serializable value) {
        // Compares references, not equals. Writing the same object again is silent, while an equal
        // but distinct object, such as a new String with the same text, is stored and reported.
        // Writing null for an absent key stores nothing, since get also returns null.
        if (configuration.get(propertyName) != value) {
            configuration.put(propertyName, value);
            // Runs after the put, so an observer that reads the property back already sees the new
            // value.
            notifyPropertyChanged(propertyName, value);
        }
    }

    /**
     * Notifies the registered ConfigurationObservers, last registered first, that a property has changed.
     * 
     * @param key the name of the changed property.
     * @param arg the new value of the property.
     */
    protected void notifyPropertyChanged(String key, Serializable arg) {
        Object[] arrLocal = null;

        synchronized (this) {
            // The snapshot means an observer registered or removed during a callback only affects
            // later notifications.
            arrLocal = observers.toArray();
        }

        for (int i = arrLocal.length - 1; i >= 0; i--) {
            ((ConfigurationObserver)arrLocal[i]).propertyChanged(key, arg);
        }
    }

}
