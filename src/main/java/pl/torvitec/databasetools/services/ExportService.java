/*
 * Declares export of model data to a caller-supplied OutputStream, either for an
 * implementation-defined set of tables or for the given model classes.
 */
package pl.torvitec.databasetools.services;

import java.io.OutputStream;
import java.util.Set;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.models.Model;
import pl.torvitec.databasetools.exceptions.ExportException;

public interface ExportService {

	void export(OutputStream outputStream) throws ExportException, InvalidConfigurationException;

	void export(OutputStream outputStream, Set<Class<? extends Model>> tables) throws ExportException, InvalidConfigurationException;
}
