/*
 * Declares import of data from an InputStream without naming a model class, as inserts (optionally
 * clearing first) or updates, each returning an int.
 */
package pl.torvitec.databasetools.services;

import java.io.InputStream;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.databasetools.exceptions.ImportException;

public interface ImportService {

    int insert(InputStream inputStream) throws ImportException, InvalidConfigurationException;

    int insert(InputStream inputStream, boolean clearTable) throws ImportException, InvalidConfigurationException;

    int update(InputStream inputStream) throws ImportException, InvalidConfigurationException;
}
