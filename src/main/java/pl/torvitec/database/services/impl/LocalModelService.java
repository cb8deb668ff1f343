/*
 * Serves Model reads and writes against a local SQLite store by turning each request into a query
 * and handing it to the executor. Most methods ask the query builder factory for a builder keyed
 * by the model class, add id, depth, column, where, sort or limit settings, compile it and pass
 * the resulting query to the executor. The Query overloads skip the builder. Most overloads
 * without a depth pass -1, and overloads without a collection fill a new LinkedList. Both
 * collaborators are injected through setters and used by every call.
 */
package pl.torvitec.database.services.impl;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.database.executors.impl.SQLiteQueryExecutor;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.DeleteQuery;
import pl.torvitec.database.queries.Query;
import pl.torvitec.database.queries.RawQuery;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.queries.builders.factory.QueryBuilderFactory;
import pl.torvitec.database.services.ModelService;

public class LocalModelService implements ModelService {
    /**
     * Null until the setters run; the protected constructor sets neither, so any query method
     * called before injection throws NullPointerException.
     */
    protected QueryBuilderFactory queryBuilderFactory;
    protected SQLiteQueryExecutor queryExecutor;

    protected LocalModelService() { }

    public static LocalModelService getInstance() {
        return getInstance(Torvitec.getDefault());
    }

    public static LocalModelService getInstance(Torvitec torvitec) {
        try {
            // The context entry is cast, so a registration of another type throws
            // ClassCastException rather than the wrapped exception below.
            return (LocalModelService) torvitec.getContextManager().getInstance("localModelService");
        } catch (TorvitecContextException e) {
            // Rethrown without a throws clause, so InvalidConfigurationException must be unchecked
            // and reaches callers without being declared.
            throw new InvalidConfigurationException("Can not use local database in current configuration", e);
        }
    }

    @Override
    public <T extends Model> T get(Class<T> clazz, long id) {
        // Uses the same -1 depth as the other depth-less overloads.
        return get(clazz, id, -1);
    }

    public <T extends Model> T get(Class<T> clazz, long id, int depth) {
        ModelQueryBuilder modelQueryBuilder = queryBuilderFactory.getQueryBuilder(clazz).whereId(id).depth(depth);
        // The cast is unchecked, so a mismatched result fails with ClassCastException only where
        // the caller uses it as T.
        return (T) queryExecutor.getModel(modelQueryBuilder.compile().getQuery());
    }

    @Override
    public <T extends Model> List<T> get(Class<T> clazz) {
        return get(clazz, new LinkedList<T>());
    }

    @Override
    public <T extends Model, C extends Collection<T>> C get(Class<T> clazz, C c) {
        // Passes null for the Void placeholder, the only value a Void parameter can hold.
        return get(clazz, -1, null, c);
    }

    public <T extends Model> List<T> get(Query<T> query) {
        return get(query, new LinkedList<T>());
    }

    public <T extends Model, C extends Collection<T>> C get(Query<T> query, C c) {
        // Runs the given query as is, with no builder settings added, so depth and filters are
        // whatever the query already carries.
        return queryExecutor.getModels(query, c);
    }

    public <T extends Model> Iterator<T> fetch(Query<T> query) {
        return queryExecutor.get(query);
    }

    // The Void parameter only tells this overload apart from the others
    public <T extends Model> List<T> get(Class<T> clazz, int depth, Void nullPlaceholder) {
        return get(clazz, depth, nullPlaceholder, new LinkedList<T>());
    }

    /**
     * The builder gets only a depth, with no id or where condition.
     */
    public <T extends Model, C extends Collection<T>> C get(Class<T> clazz, int depth, Void nullPlaceholder, C c) {
        ModelQueryBuilder modelQueryBuilder = queryBuilderFactory.getQueryBuilder(clazz).depth(depth);
        return (C) queryExecutor.getModels(modelQueryBuilder.compile().getQuery(), c);
    }

    @Override
    public <T extends Model> Iterator<T> fetch(Class<T> clazz) {
        return fetch(clazz, -1);
    }

    public <T extends Model> Iterator<T> fetch(Class<T> clazz, int depth) {
        ModelQueryBuilder modelQueryBuilder = queryBuilderFactory.getQueryBuilder(clazz).depth(depth);
        return queryExecutor.get(modelQueryBuilder.compile().getQuery());
    }

    public <T extends Model> List<T> get(Class<T> clazz, String sqlWhere, String[] parameters) {
        // Unlike the overloads that take a depth, this one never calls depth() on the builder, so
        // it keeps the builder's own default.
        RawQuery rawQuery = queryBuilderFactory.getQueryBuilder(clazz).rawQuery(sqlWhere, parameters).getQuery();
        return queryExecutor.getModels(rawQuery, new LinkedList<T>());
    }

    public <T extends Model, C extends Collection<T>> C get(Class<T> clazz, String sqlWhere, String[] parameters, int depth, C c) {
        // depth() is applied before rawQuery(), so the raw query is produced from a builder that
        // already carries the depth.
        RawQuery rawQuery = queryBuilderFactory.getQueryBuilder(clazz).depth(depth).rawQuery(sqlWhere, parameters).getQuery();
        return (C) queryExecutor.getModels(rawQuery, c);
    }

    public <T extends Model> List<T> get(Class<T> clazz, String sqlWhere, String[] parameters, int depth) {
        return get(clazz, sqlWhere, parameters, depth, new LinkedList<T>());
    }

    public <T extends Model> Iterator<T> fetch(Class<T> clazz, String sqlWhere, String[] parameters) {
        return fetch(clazz, sqlWhere, parameters, -1);
    }

    public <T extends Model> Iterator<T> fetch(Class<T> clazz, String sqlWhere, String[] parameters, int depth) {
        RawQuery rawQuery = queryBuilderFactory.getQueryBuilder(clazz).depth(depth).rawQuery(sqlWhere, parameters).getQuery();
        return queryExecutor.get(rawQuery);
    }

    public <T extends Model, C extends Collection<T>> C get(Class<T> clazz, String[] columns, String sqlWhere, String[] parameters, String groupBy, Long count, C c) {
        return get(clazz, columns, sqlWhere, parameters, groupBy, count, -1, c);
    }

    public <T extends Model, C extends Collection<T>> C get(Class<T> clazz, String[] columns, String sqlWhere, String[] parameters, String groupBy, Long count, int depth, C c) {
        ModelQueryBuilder modelQueryBuilder = queryBuilderFactory.getQueryBuilder(clazz).depth(depth);
        // The where text goes in unparameterised; its placeholders are bound from parameters only
        // after compile, because _setArgs acts on the compiled Query.
        modelQueryBuilder.columns(columns).whereLegacy(sqlWhere);
        if(groupBy != null) {
            // The groupBy argument is passed to sort(), so it sets ordering; no separate grouping
            // call is made.
            modelQueryBuilder.sort(groupBy);
        }
        if(count != null) {
            // A null count adds no limit; otherwise intValue() truncates, so for example
            // 4294967301 (2^32 + 5) becomes a limit of 5.
            modelQueryBuilder.limit(count.intValue());
        }
        Query query = modelQueryBuilder.compile().getQuery();
        // Must follow compile(), since the arguments attach to the compiled query rather than to
        // the builder.
        query._setArgs(parameters);
        return (C) queryExecutor.getModels(query, c);
    }

    public <T extends Model> List<T> get(Class<T> clazz, String[] columns, String sqlWhere, String[] parameters, String groupBy, Long count) {
        return get(clazz, columns, sqlWhere, parameters, groupBy, count, new LinkedList<T>());
    }

    public <T extends Model> List<T> get(Class<T> clazz, String[] columns, String sqlWhere, String[] parameters, String groupBy, Long count, int depth) {
        return get(clazz, columns, sqlWhere, parameters, groupBy, count, depth, new LinkedList<T>());
    }

    public <T extends Model> Iterator<T> fetch(Class<T> clazz, String[] columns, String sqlWhere, String[] parameters, String groupBy, Long count) {
        return fetch(clazz, columns, sqlWhere, parameters, groupBy, count, -1);
    }

    /**
     * Builds the same query as the collection-returning overload with these arguments, but returns
     * the executor's iterator instead of filling a collection.
     */
    public <T extends Model> Iterator<T> fetch(Class<T> clazz, String[] columns, String sqlWhere, String[] parameters, String groupBy, Long count, int depth) {
        ModelQueryBuilder modelQueryBuilder = queryBuilderFactory.getQueryBuilder(clazz).depth(depth);
        modelQueryBuilder.columns(columns).whereLegacy(sqlWhere);
        if(groupBy != null) {
            modelQueryBuilder.sort(groupBy);
        }
        if(count != null) {
            modelQueryBuilder.limit(count.intValue());
        }
        Query query = modelQueryBuilder.compile().getQuery();
        query._setArgs(parameters);
        return queryExecutor.get(query);
    }

    public Set<Model> getReferences(Model model) {
        return getReferences(model, -1);
    }

    public Set<Model> getReferences(Model model, int depth) {
        // Reference lookup is done entirely by the executor; this class adds only the default
        // depth of -1 in the shorter overloads.
        return queryExecutor.getReferences(model, depth);
    }

    public <T extends Model> Set<T> getReferences(Class<T> clazz, Model model) {
        return getReferences(clazz, model, -1);
    }

    public <T extends Model> Set<T> getReferences(Class<T> clazz, Model model, int depth) {
        return queryExecutor.getReferences(clazz, model, depth);
    }

    public <T extends Model> long getCount(Class<T> clazz) {
        // compileCount() turns the class builder into a count query, with no where condition
        // added.
        return queryExecutor.count(queryBuilderFactory.getQueryBuilder(clazz).compileCount().getQuery());
    }

    @Override
    public <T extends Model> Long save(T model) {
        // save and saveAll differ only in the boolean passed to the executor: false here, true in
        // saveAll.
        return queryExecutor.save(model, false);
    }

    @Override
    public <T extends Model> Long saveAll(T model) {
        return queryExecutor.save(model, true);
    }

    @Override
    public <T extends Model> void remove(T model) {
        // Rejects an unsaved model before any query is built, since deletion is keyed on the id.
        if(model.getId() == null) {
            throw new IllegalStateException("Model must be saved in database");
        }
        // Uses the runtime class, so a subclass instance is deleted through the subclass's
        // builder, not T's.
        remove(model.getClass(), model.getId().longValue());
    }

    @Override
    public <T extends Model> void remove(Class<T> clazz, long id) {
        DeleteQuery query = queryBuilderFactory.getQueryBuilder(clazz).whereId(id).compileDelete().getQuery();
        // Passes false, while removeAll passes true for the same kind of id-based delete.
        queryExecutor.delete(query, false);
    }

    @Deprecated
    public <T extends Model> void remove(Class<T> clazz, String sqlWhere, String[] parameters) {
        // As in the legacy get, parameters are bound via _setArgs after compileDelete, not through
        // the builder.
        DeleteQuery deleteQuery = queryBuilderFactory.getQueryBuilder(clazz).whereLegacy(sqlWhere).compileDelete().getQuery();
        deleteQuery._setArgs(parameters);
        queryExecutor.delete(deleteQuery, false);
    }

    public <T extends Model> void removeAll(T model) {
        if(model.getId() == null) {
            throw new IllegalStateException("Model must be saved in database");
        }
        // Same id-based delete as remove, but calls the executor with true instead of false.
        queryExecutor.delete(queryBuilderFactory.getQueryBuilder(model.getClass()).whereId(model.getId()).compileDelete().getQuery(), true);
    }

    public <T extends Model> void cleanData(Class<T> clazz) {
        // includeSubtypes() with no where condition builds a delete that covers clazz and its
        // subtypes as a whole.
        queryExecutor.delete(queryBuilderFactory.getQueryBuilder(clazz).includeSubtypes().compileDelete().getQuery(), false);
    }

    @Override
    public <T extends Model> boolean hasDataChanged(Class<T> clazz) {
        // Change tracking lives in the executor; this service only forwards the class.
        return queryExecutor.hasDataChanged(clazz);
    }

    @Override
    public <T extends Model> void notifyDataChanged(Class<T> clazz) {
        queryExecutor.notifyDataChanged(clazz);
    }

    public void setQueryBuilderFactory(QueryBuilderFactory queryBuilderFactory) {
        // Injection point for the builder factory; every query-building method reads this field on
        // each call, so replacing it affects all later queries.
        this.queryBuilderFactory = queryBuilderFactory;
    }

    public void setQueryExecutor(SQLiteQueryExecutor queryExecutor) {
        // Injection point for the executor that runs every query, save, delete and change-tracking
        // call made by this service.
        this.queryExecutor = queryExecutor;
    }
}
