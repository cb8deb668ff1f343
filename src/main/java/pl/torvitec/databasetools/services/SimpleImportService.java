/*
 * Declares per-model import from an InputStream: the generic model class chooses the target table,
 * and calls insert rows (optionally clearing first) or update them. CSVImportService implements
 * it.
 */
package pl.torvitec.databasetools.services;

import java.io.InputStream;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.models.Model;
import pl.torvitec.databasetools.exceptions.ImportException;

public interface SimpleImportService {

    <T extends Model> int insert(InputStream inputStream, Class<T> modelClass) throws ImportException, InvalidConfigurationException;

    <T extends Model> int insert(InputStream inputStream, Class<T> modelClass, boolean clearTable) throws ImportException, InvalidConfigurationException;

    <T extends Model> int update(InputStream inputStream, Class<T> modelClass) throws ImportException, InvalidConfigurationException;
}
