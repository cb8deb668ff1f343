/*
 * Implements the local model manager by delegating: query builders come from a factory, saves and
 * change flags go to the SQLite query executor, and listener registration goes to the listeners
 * manager. The three collaborators are set through setters after the protected constructor, so
 * each must be set before the methods that use it are called, or those methods throw a
 * NullPointerException.
 */
package pl.torvitec.database.managers.impl;

import pl.torvitec.database.executors.impl.SQLiteQueryExecutor;
import pl.torvitec.database.listeners.ModelChangeListener;
import pl.torvitec.database.managers.LocalModelManager;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.queries.builders.factory.QueryBuilderFactory;

public class LocalModelManagerImpl implements LocalModelManager {

    private SQLiteQueryExecutor queryExecutor;
    private QueryBuilderFactory queryBuilderFactory;
    private ModelChangeListenersManager modelChangeListenersManager;

    /**
     * Protected, so only subclasses or code in this package create instances, and they then inject
     * the collaborators through the setters.
     */
    protected LocalModelManagerImpl() {
    }

    @Override
    public <M extends Model> ModelQueryBuilder<M> get(Class<M> modelClass) {
        return queryBuilderFactory.getQueryBuilder(modelClass);
    }

    @Override
    public <M extends Model> ModelQueryBuilder<M> get(Class<M> modelClass, String alias) {
        return queryBuilderFactory.getQueryBuilder(modelClass, alias);
    }

    @Override
    public <M extends Model> void save(M model) {
        // Synchronous by default: passes false as the executor's thread flag.
        save(model, false);
    }

    @Override
    public <M extends Model> void save(M model, boolean async) {
        // The async flag is handed to the executor unchanged as its thread argument.
        queryExecutor.save(model, async);
    }

    @Override
    public <M extends Model> int remove(M model) {
        // Removes by id through the query builder for the model's runtime class; the model's id
        // must be non-null, otherwise longValue throws a NullPointerException.
        return get((Class<M>) model.getClass()).remove(model.getId().longValue());
    }

    @Override
    public <M extends Model> int remove(M model, boolean async) {
        return get((Class<M>) model.getClass()).remove(model.getId().longValue(), async);
    }

    @Override
    public <M extends Model> boolean hasDataChanged(Class<M> modelClass) {
        return queryExecutor.hasDataChanged(modelClass);
    }

    @Override
    public <M extends Model> void notifyDataChanged(Class<M> modelClass) {
        queryExecutor.notifyDataChanged(modelClass);
    }

    @Override
    public void registerChangeListener(ModelChangeListener modelChangeListener) {
        modelChangeListenersManager.registerListener(modelChangeListener);
    }

    @Override
    public void unregisterChangeListener(ModelChangeListener modelChangeListener) {
        modelChangeListenersManager.unregisterListener(modelChangeListener);
    }

    public void setQueryExecutor(SQLiteQueryExecutor queryExecutor) {
        this.queryExecutor = queryExecutor;
    }

    public void setQueryBuilderFactory(QueryBuilderFactory queryBuilderFactory) {
        this.queryBuilderFactory = queryBuilderFactory;
    }

    public void setModelChangeListenersManager(ModelChangeListenersManager modelChangeListenersManager) {
        this.modelChangeListenersManager = modelChangeListenersManager;
    }
}
