/*
 * Keeps options in the map that this class itself is, so callers of asMap see the same entries.
 * The typed setters route through setPropertyInternal, which stores the value and then notifies
 * each registered ConfigurationObserver. Loading from properties and putAll write the map directly
 * and notify nobody. Values loaded from properties are Strings, and getProperty converts them to
 * the requested type on each read, while set values keep their own type. A separate options map
 * records which keys were set as user-adjustable, and the observer list is transient and created
 * on first use.
 */
package pl.torvitec.core;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationObserver;
import pl.torvitec.core.configuration.builders.context.ContextConfiguration;
import pl.torvitec.core.converters.impl.String2ValueConverter;
import pl.torvitec.core.exceptions.IORuntimeException;

/**
 * Configuration of {@link Torvitec} and its {@link ExtensionLoader}s: a serializable map of options, read from
 * properties (a raw resource or an asset) or set by the configuration builders.
 * Values read from properties are text; the typed getters convert text to the type asked for.
 */
public class TorvitecConfiguration extends HashMap<String, Serializable> implements Configuration {

    private static final long serialVersionUID = 1L;

    /**
     * Marker of an option the user can adjust, read by the UserConfigurationEnhancer.
     */
    private static final String USER_STRING_OPTION = "user(string)";
    /**
     * Marker stored in options for keys set through setAdjustableBoolean.
     */
    private static final String USER_BOOLEAN_OPTION = "user(boolean)";

    /**
     * Key to type marker, kept apart from the stored values, so getOptions lists only keys set
     * through the adjustable setters, not every option.
     */
    private final HashMap<String, String> options = new HashMap<>();
    private ContextConfiguration contextConfiguration;
    /**
     * Not serialized with the configuration, so after deserialization this is null until
     * getObservers creates it again.
     */
    private transient Vector<ConfigurationObserver> observers;

    public TorvitecConfiguration() {
    }

    /**
     * Configuration with the options of a properties raw resource
     */
    public TorvitecConfiguration(Context context, @RawRes int resource) {
        // Every value read from the resource is a String; the typed getters convert it when asked.
        putAll(readProperties(context, resource));
    }

    /**
     * Configuration with the options of a properties asset
     */
    public TorvitecConfiguration(Context context, String path) throws IOException {
        // A missing asset makes open throw IOException, which this constructor passes on, while
        // the raw-resource path wraps failures in IORuntimeException.
        try (InputStream in = context.getAssets().open(path)) {
            putAll(readProperties(in));
        }
    }

    /**
     * Adds the options of a properties raw resource which are not defined yet
     */
    public void loadIfNotExist(Context context, @RawRes int resource) {
        // Existing keys win: with a=1 already set and a resource holding a=2 and b=3, a stays 1
        // and b becomes 3. Entries go in through put, so observers are not notified.
        for (Map.Entry<String, Serializable> entry : readProperties(context, resource).entrySet()) {
            if (!containsKey(entry.getKey())) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void putAll(Configuration configuration) {
        // Copies values only: the source's options markers are not carried over, and observers are
        // not notified.
        putAll(configuration.asMap());
    }

    public boolean isNew() {
        return getBoolean("config.new", false);
    }

    public boolean isRecovered() {
        return getBoolean("config.recovered", false);
    }

    public ContextConfiguration getContextConfiguration() {
        return contextConfiguration;
    }

    public void setContextConfiguration(ContextConfiguration contextConfiguration) {
        this.contextConfiguration = contextConfiguration;
    }

    /**
     * @return options the user can adjust, with their markers
     */
    public Map<String, String> getOptions() {
        return options;
    }

    public void setAdjustableString(String key, String value) {
        // Stores and notifies first, then marks the key; nothing here removes a marker, so a later
        // plain setString keeps the key adjustable.
        setString(key, value);
        options.put(key, USER_STRING_OPTION);
    }

    public void setAdjustableBoolean(String key, Boolean value) {
        setBoolean(key, value);
        options.put(key, USER_BOOLEAN_OPTION);
    }

    public void setBoolean(String key, Boolean value) {
        setProperty(key, value);
    }

    public void setString(String key, String value) {
        setProperty(key, value);
    }

    public void setInt(String key, Integer value) {
        // The overload is picked by the parameter's static type, so the value is stored as an
        // Integer, not as text.
        setProperty(key, value);
    }

    public void setLong(String key, Long value) {
        setProperty(key, value);
    }

    public void setFloat(String key, Float value) {
        setProperty(key, value);
    }

    public void setDouble(String key, Double value) {
        setProperty(key, value);
    }

    public Integer getInt(String key) {
        return getInteger(key);
    }

    @Override
    public Boolean getBoolean(String key) {
        return getProperty(key, Boolean.class);
    }

    @Override
    public Character getCharacter(String key) {
        Serializable value = get(key);
        if (value instanceof String) {
            // Text yields its first character, for example "yes" gives 'y', and empty text gives
            // null. Any other stored type is cast, so a stored Integer throws ClassCastException.
            return ((String) value).isEmpty() ? null : ((String) value).charAt(0);
        }
        return (Character) value;
    }

    @Override
    public Double getDouble(String key) {
        return getProperty(key, Double.class);
    }

    @Override
    public Float getFloat(String key) {
        return getProperty(key, Float.class);
    }

    @Override
    public Integer getInteger(String key) {
        return getProperty(key, Integer.class);
    }

    @Override
    public Long getLong(String key) {
        return getProperty(key, Long.class);
    }

    @Override
    public Short getShort(String key) {
        return getProperty(key, Short.class);
    }

    @Override
    public String getString(String key) {
        Serializable value = get(key);
        // Any stored type becomes text through toString, for example an Integer 5 gives "5", with
        // no converter involved.
        return value != null ? value.toString() : null;
    }

    @Override
    public void setProperty(String key, Boolean value) {
        setPropertyInternal(key, value);
    }

    @Override
    public void setProperty(String key, Character value) {
        setPropertyInternal(key, value);
    }

    @Override
    public void setProperty(String key, Double value) {
        setPropertyInternal(key, value);
    }

    @Override
    public void setProperty(String key, Float value) {
        setPropertyInternal(key, value);
    }

    @Override
    public void setProperty(String key, Integer value) {
        setPropertyInternal(key, value);
    }

    @Override
    public void setProperty(String key, Long value) {
        setPropertyInternal(key, value);
    }

    @Override
    public void setProperty(String key, Short value) {
        setPropertyInternal(key, value);
    }

    @Override
    public void setProperty(String key, String value) {
        setPropertyInternal(key, value);
    }

    @Override
    public Map<String, Serializable> asMap() {
        // The map is this object, so writes through it change the configuration but bypass the
        // observers.
        return this;
    }

    @Override
    public synchronized void addObserver(ConfigurationObserver observer) {
        // An observer added twice is kept, and notified, only once.
        if (!getObservers().contains(observer)) {
            getObservers().addElement(observer);
        }
    }

    @Override
    public synchronized void deleteObserver(ConfigurationObserver observer) {
        getObservers().removeElement(observer);
    }

    @Override
    public synchronized void deleteObservers() {
        getObservers().removeAllElements();
    }

    private synchronized Vector<ConfigurationObserver> getObservers() {
        // Lazy creation covers the transient field being null after deserialization; the method is
        // synchronized so two threads cannot create two lists.
        if (observers == null) {
            observers = new Vector<>();
        }
        return observers;
    }

    private void setPropertyInternal(String key, Serializable value) {
        // The value is stored before observers are told, so an observer that reads the key sees
        // the new value.
        put(key, value);
        Object[] current;
        synchronized (this) {
            // Observers are copied under the lock and called outside it, so a callback can add or
            // remove observers without disturbing this loop, and no lock is held while callbacks
            // run.
            current = getObservers().toArray();
        }
        for (Object observer : current) {
            ((ConfigurationObserver) observer).propertyChanged(key, value);
        }
    }

    /**
     * Text values (as read from properties) are converted to the asked type
     */
    @SuppressWarnings("unchecked")
    private <T extends Serializable> T getProperty(String key, Class<T> type) {
        Serializable value = get(key);
        // Text is trimmed and converted, so " 42 " asked as Integer gives 42. Non-text values are
        // returned as stored, so a stored Long read through getInteger fails with
        // ClassCastException at the caller.
        if (value instanceof String && type != String.class) {
            return (T) new String2ValueConverter().convertFrom(type, ((String) value).trim(), null);
        }
        return (T) value;
    }

    private static Map<String, Serializable> readProperties(Context context, @RawRes int resource) {
        // The stream is closed either way, and an IOException becomes an unchecked
        // IORuntimeException naming the resource id, so callers need no throws clause.
        try (InputStream in = context.getResources().openRawResource(resource)) {
            return readProperties(in);
        } catch (IOException e) {
            throw new IORuntimeException("Can not read configuration resource " + resource, e);
        }
    }

    private static Map<String, Serializable> readProperties(InputStream in) throws IOException {
        Properties properties = new Properties();
        // For a key repeated in the properties text, the last value wins, and every loaded value
        // is a String.
        properties.load(in);
        Map<String, Serializable> values = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
        return values;
    }
}
