package pl.torvitec.database.queries;

import pl.torvitec.database.managers.actions.SQLiteModelActions;
import pl.torvitec.database.models.Model;

/**
 * Simple wrapper for prepared model query. Also exposes the model actions.
 */

public interface CompiledModelQuery<M extends Model> extends CompiledQuery<M>, SQLiteModelActions<M> {
}
