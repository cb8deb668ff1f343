/*
 * Narrows the manager's get so that actions returned for a model class also support field
 * conditions.
 */
package pl.torvitec.database.managers;

import java.io.IOException;

import pl.torvitec.database.managers.actions.SearchModelActions;
import pl.torvitec.database.models.Model;

public interface SearchableModelManager extends ModelManager {

    <M extends Model> SearchModelActions<M> get(Class<M> modelClass) throws IOException;
}
