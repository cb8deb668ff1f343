/*
 * Declares a persistence contract for Model subclasses, keyed either by a model instance or by its
 * Class. Results come back as an iterator, a list, a caller-supplied collection, a single model or
 * a generated id.
 */
package pl.torvitec.database.services;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.models.Model;

/**
 * Every method except fetch declares IOException, while fetch declares
 * InvalidConfigurationException instead.
 */
public interface ModelService {
    <T extends Model> Iterator<T> fetch(Class<T> clazz)  throws InvalidConfigurationException;
    <T extends Model, C extends Collection<T>> C get(Class<T> clazz, C c) throws IOException;
    <T extends Model> List<T> get(Class<T> clazz) throws IOException;
    <T extends Model> T get(Class<T> clazz, long id) throws IOException;
    <T extends Model> Long save(T model) throws IOException;
    <T extends Model> Long saveAll(T model) throws IOException;
    <T extends Model> void remove(T model) throws IOException;
    <T extends Model> void remove(Class<T> clazz, long id) throws IOException;
    <T extends Model> boolean hasDataChanged(Class<T> clazz) throws IOException;
    <T extends Model> void notifyDataChanged(Class<T> clazz) throws IOException;

}
