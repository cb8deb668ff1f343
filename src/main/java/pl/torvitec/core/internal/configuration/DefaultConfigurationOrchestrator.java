/*
 * Combines several configuration providers into one configuration, holding them in a sorted set
 * whose order decides precedence. Reads walk the providers in that order and take the first
 * non-null value from one that is not write-only. Writes go to the first provider that is not
 * read-only and carry on to later ones only while the provider just written asks for propagation.
 * asMap merges all providers so that earlier ones win, and observer calls are passed on to each
 * provider's configuration.
 */
package pl.torvitec.core.internal.configuration;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.ConfigurationManager;
import pl.torvitec.core.configuration.ConfigurationObserver;
import pl.torvitec.core.configuration.ConfigurationProvider;

public class DefaultConfigurationOrchestrator implements ConfigurationManager, Configuration {

    /**
     * A TreeSet with no comparator orders providers by their compareTo, so they must be
     * Comparable. Two providers that compare as equal count as one, and the second is not added.
     */
    protected SortedSet<ConfigurationProvider> configurationProviders;

    public DefaultConfigurationOrchestrator(ConfigurationProvider configurationProvider) {
        configurationProviders = new TreeSet<>();
        configurationProviders.add(configurationProvider);
    }

    /**
     * The order of the given collection does not matter; the set sorts the providers again.
     */
    public DefaultConfigurationOrchestrator(Collection<ConfigurationProvider> configurations) {
        configurationProviders = new TreeSet<>();
        configurationProviders.addAll(configurations);
    }

    @Override
    public void registerConfigurationProvider(ConfigurationProvider configurationProvider) {
        configurationProviders.add(configurationProvider);
    }

    @Override
    public void unregisterConfigurationProvider(ConfigurationProvider configurationProvider) {
        configurationProviders.remove(configurationProvider);
    }

    @Override
    public Collection<ConfigurationProvider> getConfigurationProviders() {
        // Returns the live set, so changes made through it alter which providers later reads and
        // writes use.
        return configurationProviders;
    }

    @Override
    public Map<String, Serializable> asMap() {
        Map<String, Serializable> configuration = new HashMap<>();

        // The copy is reversed so that the first provider in set order is merged last. With
        // providers A then B both holding x, B's value is put first and A's then overwrites it.
        // Each provider is merged whatever its mode.
        List<ConfigurationProvider> configurationProviders = new LinkedList<>(this.configurationProviders);
        Collections.reverse(configurationProviders);

        for (ConfigurationProvider configurationProvider : configurationProviders) {
            configuration.putAll(configurationProvider.getConfiguration().asMap());
        }

        return configuration;
    }

    @Override
    public String getString(String propertyName) {
        return getProperty(propertyName, Configuration::getString);
    }

    @Override
    public Short getShort(String propertyName) {
        return getProperty(propertyName, Configuration::getShort);
    }

    @Override
    public Integer getInteger(String propertyName) {
        return getProperty(propertyName, Configuration::getInteger);
    }

    @Override
    public Long getLong(String propertyName) {
        return getProperty(propertyName, Configuration::getLong);
    }

    @Override
    public Float getFloat(String propertyName) {
        return getProperty(propertyName, Configuration::getFloat);
    }

    @Override
    public Double getDouble(String propertyName) {
        return getProperty(propertyName, Configuration::getDouble);
    }

    @Override
    public Boolean getBoolean(String propertyName) {
        return getProperty(propertyName, Configuration::getBoolean);
    }

    @Override
    public Character getCharacter(String propertyName) {
        return getProperty(propertyName, Configuration::getCharacter);
    }

    @Override
    public void setProperty(String key, String value) {
        setPropertyInternal(configuration -> configuration.setProperty(key, value));
    }

    @Override
    public void setProperty(String key, Short value) {
        setPropertyInternal(configuration -> configuration.setProperty(key, value));
    }

    @Override
    public void setProperty(String key, Integer value) {
        setPropertyInternal(configuration -> configuration.setProperty(key, value));
    }

    @Override
    public void setProperty(String key, Long value) {
        setPropertyInternal(configuration -> configuration.setProperty(key, value));
    }

    @Override
    public void setProperty(String key, Float value) {
        setPropertyInternal(configuration -> configuration.setProperty(key, value));
    }

    @Override
    public void setProperty(String key, Double value) {
        setPropertyInternal(configuration -> configuration.setProperty(key, value));
    }

    @Override
    public void setProperty(String key, Boolean value) {
        setPropertyInternal(configuration -> configuration.setProperty(key, value));
    }

    @Override
    public void setProperty(String key, Character value) {
        setPropertyInternal(configuration -> configuration.setProperty(key, value));
    }

    @Override
    public void addObserver(ConfigurationObserver observer) {
        // Only providers registered at this moment receive the observer; a provider registered
        // later does not get it.
        for (ConfigurationProvider configurationProvider : configurationProviders) {
            configurationProvider.getConfiguration().addObserver(observer);
        }
    }

    @Override
    public void deleteObserver(ConfigurationObserver observer) {
        for (ConfigurationProvider configurationProvider : configurationProviders) {
            configurationProvider.getConfiguration().deleteObserver(observer);
        }
    }

    @Override
    public void deleteObservers() {
        for (ConfigurationProvider configurationProvider : configurationProviders) {
            configurationProvider.getConfiguration().deleteObservers();
        }
    }

    /**
     * A provider's getter gives null for an absent key, so a null falls through to the next
     * provider. A null result means no readable provider holds the key.
     */
    protected <T extends Serializable> T getProperty(String propertyName, BiFunction<Configuration, String, T> getter) {
        T result;
        for (ConfigurationProvider configurationProvider : configurationProviders) {
            if (!checkProviderForGet(configurationProvider)) continue;
            result = getter.apply(configurationProvider.getConfiguration(), propertyName);

            if (result != null) return result;
        }
        return null;
    }

    /**
     * Take providers A (propagating), B (read-only), C (not propagating) and D: a write goes to A,
     * skips B, goes to C and stops, leaving D unchanged. Each written configuration notifies its
     * own observers, so one set can reach the same observer several times.
     */
    protected void setPropertyInternal(Consumer<Configuration> setter) {
        for (ConfigurationProvider configurationProvider : configurationProviders) {
            if (!checkProviderForSet(configurationProvider)) continue;

            setter.accept(configurationProvider.getConfiguration());

            if (!configurationProvider.shouldPropagateUpdates()) break;
        }
    }

    protected boolean checkProviderForGet(ConfigurationProvider provider) {
        return provider.getMode() != ConfigurationProvider.Mode.WRITE_ONLY;
    }

    protected boolean checkProviderForSet(ConfigurationProvider provider) {
        return provider.getMode() != ConfigurationProvider.Mode.READ_ONLY;
    }

    @Override
    public Configuration getConfiguration() {
        return this;
    }

    @FunctionalInterface
    protected interface Consumer<T> {
        void accept(T t);
    }

    @FunctionalInterface
    protected interface BiFunction<T, U, V> {
        V apply(T t, U u);
    }

}
