package pl.torvitec.database.executors;

import android.database.sqlite.SQLiteException;

import java.util.Collection;
import java.util.Iterator;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.CountQuery;
import pl.torvitec.database.queries.DeleteQuery;
import pl.torvitec.database.queries.Query;

/**
 * Runs queries and saves against the store. Only getModel and getModels declare SQLiteException.
 * LocalModelManagerImpl passes its async flag to save as the thread argument.
 */
public interface QueryExecutor {

    /**
     * Save {@link Model}. Method only saves Model in database,
     * references to other objects are not changed or saved.
     *
     * @param model Model to save
     * @param <M> Model class
     */
    <M extends Model> long save(M model, boolean thread);

    <M extends Model> M getModel(Query<M> query) throws SQLiteException;

    <M extends Model, C extends Collection<M>> C getModels(Query<M> query, C collection) throws SQLiteException;

    <M extends Model> Iterator<M> get(Query<M> query);

    <M extends Model> long count(CountQuery<M> countQuery);

    <M extends Model> int delete(DeleteQuery<M> deleteQuery, boolean interrupt);

    <T extends Model> void notifyDataChanged(Class<T> modelClass);

    <T extends Model> boolean hasDataChanged(Class<T> modelClass);
}
