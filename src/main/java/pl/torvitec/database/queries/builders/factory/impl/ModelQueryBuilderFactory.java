/*
 * Creates a new ModelQueryBuilderImpl on every request and hands it the model class, an optional
 * table alias and the three collaborators held in its fields. Nothing here creates those
 * collaborators, so the setters must be called before any builder is requested; until then each
 * field is null and is passed to the builder as null.
 */
package pl.torvitec.database.queries.builders.factory.impl;

import pl.torvitec.database.executors.impl.SQLiteQueryExecutor;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.AdvancedQueryBuilder;
import pl.torvitec.database.queries.builders.factory.QueryBuilderFactory;
import pl.torvitec.database.queries.builders.impl.ModelQueryBuilderImpl;
import pl.torvitec.database.schema.resolvers.impl.SQLiteModelTypeResolver;
import pl.torvitec.databasetools.converters.Value2StringConverter;

public class ModelQueryBuilderFactory implements QueryBuilderFactory {
    /**
     * All three fields are passed by reference at construction time, so a setter called later
     * affects only builders created after that call.
     */
    protected SQLiteModelTypeResolver modelTypeResolver;
    protected SQLiteQueryExecutor queryExecutor;
    protected Value2StringConverter value2StringConverter;

    @Override
    public <M extends Model> AdvancedQueryBuilder<M> getQueryBuilder(Class<M> model) {
        // Without an alias, the four-argument ModelQueryBuilderImpl constructor is used; the
        // overload below passes the alias as the second argument.
        return new ModelQueryBuilderImpl<>(model, queryExecutor, modelTypeResolver, value2StringConverter);
    }

    @Override
    public <M extends Model> AdvancedQueryBuilder<M> getQueryBuilder(Class<M> model, String tableAlias) {
        return new ModelQueryBuilderImpl<>(model, tableAlias, queryExecutor, modelTypeResolver, value2StringConverter);
    }

    public void setModelTypeResolver(SQLiteModelTypeResolver modelTypeResolver) {
        this.modelTypeResolver = modelTypeResolver;
    }

    public void setQueryExecutor(SQLiteQueryExecutor queryExecutor) {
        this.queryExecutor = queryExecutor;
    }

    public void setValue2StringConverter(Value2StringConverter value2StringConverter) {
        this.value2StringConverter = value2StringConverter;
    }
}
