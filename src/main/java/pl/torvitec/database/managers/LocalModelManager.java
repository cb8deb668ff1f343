package pl.torvitec.database.managers;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;

/**
 * ModelManager provide easy model management like querying and manipulation data in database.
 */
public interface LocalModelManager extends SearchableModelManager {

    <T extends Model> ModelQueryBuilder<T> get(Class<T> modelClass);

    /**
     * Provide query builder with the given query alias.
     *
     * @param modelClass model class
     * @param alias      query alias
     */
    <T extends Model> ModelQueryBuilder<T> get(Class<T> modelClass, String alias);

    @Override
    <M extends Model> boolean hasDataChanged(Class<M> modelClass);

    @Override
    <M extends Model> void notifyDataChanged(Class<M> modelClass);

    /**
     * These overrides drop the IOException that ModelManager declares, so callers typed as
     * LocalModelManager need no try block for it.
     */
    @Override
    <M extends Model> int remove(M model);

    /**
     * Remove the {@code Model}
     *
     * @param model Model to remove
     * @return number of updated models
     */
    <M extends Model> int remove(M model, boolean async);

    /**
     * The implementation forwards this to save(model, false).
     */
    @Override
    <M extends Model> void save(M model);

    /**
     * Save Model.
     *
     * @param model model
     */
    <M extends Model> void save(M model, boolean async);
}
