/*
 * Builds SQLite statements for one model type and hands the finished query objects to an executor.
 * From the type's attributes it builds CREATE TABLE and ALTER TABLE text; from state gathered by
 * fluent calls it builds SELECT, COUNT and DELETE statements. The where, join, column, sort, group
 * and limit methods append to shared fields and return this, so one instance serves every builder
 * interface it implements. compile freezes the SELECT text, creates the variable map that
 * useVariable fills, and splits attributes into lists for the executor. Terminal methods such as
 * toList, first, count and remove compile when needed and bind placeholder values in the order
 * their names were recorded.
 */
package pl.torvitec.database.queries.builders.impl;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.exceptions.InvalidQueryException;
import pl.torvitec.database.executors.impl.SQLiteQueryExecutor;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.CompiledModelQuery;
import pl.torvitec.database.queries.CompiledQuery;
import pl.torvitec.database.queries.CountQuery;
import pl.torvitec.database.queries.DeleteQuery;
import pl.torvitec.database.queries.Order;
import pl.torvitec.database.queries.Placeholder;
import pl.torvitec.database.queries.Query;
import pl.torvitec.database.queries.builders.AdvancedQueryBuilder;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.queries.builders.NestedWhereQuery;
import pl.torvitec.database.queries.builders.inline.InlineWhereOperator;
import pl.torvitec.database.queries.builders.inline.InlineWhereQueryBuilder;
import pl.torvitec.database.queries.builders.inline.JoinOnQueryBuilder;
import pl.torvitec.database.queries.impl.CompiledCountQuery;
import pl.torvitec.database.queries.impl.CompiledDeleteQuery;
import pl.torvitec.database.queries.impl.CompiledRawQuery;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.resolvers.impl.SQLiteModelTypeResolver;
import pl.torvitec.database.schema.sqlite.SQLiteType;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.databasetools.converters.Value2StringConverter;

public class ModelQueryBuilderImpl<M extends Model>
        implements ModelQueryBuilder<M>, AdvancedQueryBuilder<M>, InlineWhereQueryBuilder<M>, InlineWhereOperator<M>,
        JoinOnQueryBuilder<M>, CompiledModelQuery<M> {
    /**
     * Each DDL fragment carries its own surrounding spaces so concatenation never merges tokens.
     * With ON CONFLICT REPLACE on the primary key, inserting an existing id replaces that row.
     * REFERENCE_CONDITION nulls a plain reference when its target row is deleted, while
     * REFERENCE_CONDITION_REMOVE, used in collection link tables, deletes the link row instead.
     */
    protected static final String PK = " PRIMARY KEY ON CONFLICT REPLACE ";
    protected static final String AUTO_INCREMENT = " AUTOINCREMENT ";
    protected static final String REFERENCES = " REFERENCES ";
    protected static final String REFERENCE_CONDITION = " ON DELETE SET NULL ";
    protected static final String REFERENCE_CONDITION_REMOVE = " ON DELETE CASCADE ";
    /**
     * Resolves model classes to SQLiteTable descriptions and supplies the dependency list that
     * createTable walks.
     */
    protected SQLiteModelTypeResolver modelTypeResolver;
    protected Value2StringConverter value2StringConverter;
    /**
     * table.getName() is the real table name, while tableName below is the alias used after AS and
     * as the prefix of every qualified column.
     */
    protected Class<M> mClass;
    protected SQLiteTable table;
    protected SQLiteQueryExecutor queryExecutor;
    /**
     * Alias of the main table; it equals the real table name when the constructor receives null.
     */
    protected String tableName;
    /**
     * A null selectedColumns means the SELECT uses alias.*, and a null group means no GROUP BY
     * clause.
     */
    protected Set<String> selectedColumns, group;
    /**
     * whereBuilder holds the condition body without the WHERE keyword, and compileWhereClause
     * later wraps it in parentheses. joinBuilder keeps every join clause in call order.
     */
    protected StringBuilder whereBuilder, joinBuilder;
    /**
     * LinkedHashSet keeps sort priority in call order and drops a repeated sort term.
     */
    protected Set<String> order;
    /**
     * Null or non-positive means no LIMIT clause is generated.
     */
    protected Integer limit = null;
    /**
     * True by default, which adds no typeCode filter; excludeSubtypes sets it false so only rows
     * with this table's own type code match.
     */
    protected boolean includeSubtypes = true;
    /**
     * Passed unchanged into every query object; -1 is the value used until depth() is called.
     */
    protected int depth = -1;
    /**
     * SELECT text frozen by compile. Terminal fetch methods compile only while this is null, so
     * conditions added after the first compile do not reach fetches, whereas count and remove
     * rebuild their SQL on every call.
     */
    protected String compiledSql;
    /**
     * Placeholder names in the order their ? markers are appended to the SQL text. prepareArgs
     * binds position i to entry i, so this order must match the text. A name may appear more than
     * once and is bound at each position.
     */
    protected ArrayList<String> placeholders;
    /**
     * Maps placeholder names to their string values; it is created by compile, not by the
     * constructor.
     */
    protected Map<String, String> variables;
    /**
     * The most recently joined table and its alias. Unqualified names are looked up here before
     * the main table, and join(...) chains from this table.
     */
    protected SQLiteTable joinTableTemp;
    protected String joinTableNameTemp;
    /**
     * Attribute lists handed to the executor; they stay null until compile, rawQuery or columns
     * fills them.
     */
    protected List<ModelAttribute> simpleColumns, referenceColumns, collectionColumns, customQueryColumns;
    /**
     * True when the lists came from splitting the whole table rather than from an explicit
     * columns() call.
     */
    protected boolean allColumns;

    /**
     * The table is resolved from the class once here, and every later attribute lookup uses it.
     * The placeholder list starts empty here, but the variable map is created only by compile.
     */
    public ModelQueryBuilderImpl(Class<M> mClass, String tableName,
            SQLiteQueryExecutor queryExecutor,
            SQLiteModelTypeResolver modelTypeResolver,
            Value2StringConverter converter) {
        this.modelTypeResolver = modelTypeResolver;
        this.queryExecutor = queryExecutor;
        this.value2StringConverter = converter;
        this.mClass = mClass;
        table = modelTypeResolver.getType(mClass);
        if (tableName != null) {
            this.tableName = tableName;
        } else {
            this.tableName = table.getName();
        }
        placeholders = new ArrayList<>();
    }

    /**
     * Uses the table's own name as its alias.
     */
    public ModelQueryBuilderImpl(Class<M> mClass, SQLiteQueryExecutor queryExecutor,
            SQLiteModelTypeResolver modelTypeResolver,
            Value2StringConverter converter) {
        this(mClass, null, queryExecutor, modelTypeResolver, converter);
    }

    /**
     * Statements for every type the dependencies manager returns come before this table's own
     * statements. Each one uses CREATE TABLE IF NOT EXISTS, so a type listed twice only repeats a
     * statement that has no effect on the second run.
     */
    @Override
    public Collection<String> createTable() {
        List<String> createStatements = new LinkedList<>();
        for (Class c : modelTypeResolver.getTypeDependenciesManager().getAllDependencies(table.getModelClass())) {
            createStatements.addAll(getCreateStatement(modelTypeResolver.getType(c)));
        }
        createStatements.addAll(getCreateStatement(table));
        return createStatements;
    }

    /**
     * The result is cached on the table through setCreateQuery, so later calls return the stored
     * list even if the attributes changed since. The list holds the main CREATE TABLE statement
     * first, followed by one link-table statement for each collection attribute that has no
     * custom_query.
     */
    protected List<String> getCreateStatement(SQLiteTable table) throws InvalidConfigurationException {
        List<String> result;
        if (table.getCreateQuery() != null) {
            result = table.getCreateQuery();
        } else {
            StringBuilder builder = new StringBuilder(" CREATE TABLE IF NOT EXISTS ");
            // Only the table name in this statement is lower-cased; SQLite treats identifiers
            // case-insensitively, so references elsewhere that use getName() still match.
            builder.append(table.getName().toLowerCase(Locale.ENGLISH)).append(" ( ");
            List<ModelAttribute> tableCollectionColumns =
                    addColumnsDeclaration(builder, table.getAttributes());
            builder.append(" ); ");
            result = new ArrayList<>();
            result.add(builder.toString());
            for (ModelAttribute collection : tableCollectionColumns) {
                result.add(createCollection(table, collection));
            }
            table.setCreateQuery(result);
        }

        return result;
    }

    /**
     * Each plain or reference attribute becomes its name followed directly by its sql_type name,
     * plus primary-key text for the id attribute, plus REFERENCES target ( id ) ON DELETE SET NULL
     * for references, then a " , " separator. Collection attributes are returned to the caller for
     * separate link tables, and custom_query attributes produce nothing at all.
     */
    protected List<ModelAttribute> addColumnsDeclaration(StringBuilder builder,
            Collection<ModelAttribute> attributes) {
        List<ModelAttribute> columnsToReturn = new LinkedList<>();
        for (ModelAttribute column : attributes) {
            if (column.isCollection() || column.hasProperty("custom_query")) {
                if (!column.hasProperty("custom_query")) {
                    columnsToReturn.add(column);
                }
            } else {
                builder.append(column.getName());
                // An attribute without sql_type aborts the whole statement with
                // InvalidConfigurationException.
                if (column.getProperty("sql_type") != null) {
                    builder.append(((SQLiteType) column.getProperty("sql_type")).getName());
                } else {
                    throw new InvalidConfigurationException(
                            "Illegal access to SQLite database for cloud only database");
                }
                if (column.isId()) {
                    builder.append(PK);
                    builder.append(AUTO_INCREMENT);
                }
                if (column.isReference()) {
                    builder.append(REFERENCES).append(column.getReferenceTypeName());
                    builder.append(" ( ").append("id").append(" ) ")
                            .append(REFERENCE_CONDITION);
                }
                builder.append(" , ");
            }
        }
        // Only the trailing separator is cut, because it is the last text appended. When no column
        // was declared, lastIndexOf returns -1 and nothing is deleted.
        int properColumnDeclaration = builder.lastIndexOf(" , ");
        if (properColumnDeclaration > 0) {
            builder.delete(properColumnDeclaration, builder.length());
        }
        return columnsToReturn;
    }

    /**
     * Link table for a collection attribute of this builder's own table.
     */
    @Override
    public String createCollection(ModelAttribute collection) {
        return createCollection(table, collection);
    }

    /**
     * Creates a link table named owner_collection with one INTEGER column for each side, each
     * referencing that side's id with ON DELETE CASCADE. Both columns together form the primary
     * key with ON CONFLICT REPLACE, so re-adding a pair replaces the row instead of failing.
     * Example: table Note with collection tags of Tag gives table note_tags with columns Note_id
     * and Tag_id.
     */
    private String createCollection(SQLiteTable table, ModelAttribute collection) {
        StringBuilder builder = new StringBuilder();
        CollectionTable collectionTable = getCollectionTable(table, collection);
        builder.append(" CREATE TABLE IF NOT EXISTS ")
                .append(collectionTable.getTableName().toLowerCase(Locale.ENGLISH))
                .append(" ( ")
                .append(collectionTable.getOwnerColumnName()).append(" ")
                .append(SQLiteType.INTEGER.getName()).append(" ")
                .append(REFERENCES).append(table.getName()).append(" ( ")
                .append("id").append(" ) ")
                .append(REFERENCE_CONDITION_REMOVE)
                .append(" , ")
                .append(collectionTable.getReferenceColumnName()).append(" ")
                .append(SQLiteType.INTEGER.getName()).append(" ")
                .append(REFERENCES).append(collection.getReferenceTypeName()).append(" ( ")
                .append("id").append(" ) ")
                .append(REFERENCE_CONDITION_REMOVE)
                .append(" , ")
                .append(" PRIMARY KEY ( ").append(collectionTable.getOwnerColumnName())
                .append(" , ").append(collectionTable.getReferenceColumnName()).append(" ) ")
                .append(" ON CONFLICT REPLACE ")
                .append(" ); ");
        return builder.toString();
    }

    /**
     * Uses the same declaration text as CREATE TABLE for a single attribute. The list of
     * collection attributes returned by addColumnsDeclaration is discarded here, so link tables
     * come only from createCollection.
     */
    @Override
    public String insertColumn(ModelAttribute attribute) {
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ").append(table.getName()).append(" ADD ");
        addColumnsDeclaration(builder, Collections.singletonList(attribute));
        return builder.append(" ;").toString();
    }

    @Override
    public M id(long id) {
        // Any earlier condition is discarded, so only the id match filters; the where state of
        // this builder stays replaced afterwards.
        whereBuilder = null;
        whereId(id);
        if (compiledSql == null) {
            compile();
        }
        return queryExecutor.getModel(getQuery());
    }

    /**
     * limit is set before compiling, so LIMIT 1 ends up in the SQL when this call is the one that
     * compiles.
     */
    @Override
    public M first() {
        limit = 1;
        if (compiledSql == null) {
            compile();
        }
        return queryExecutor.getModel(getQuery());
    }

    /**
     * Count SQL is rebuilt from current state on every call, and its arguments are bound from the
     * variable map at this moment.
     */
    @Override
    public long count() {
        CountQuery<M> countQuery = compileCount().getQuery();
        countQuery._setArgs(prepareArgs());
        return queryExecutor.count(countQuery);
    }

    /**
     * The executor fills the caller's collection and returns it, so the concrete collection type
     * decides ordering and duplicate handling.
     */
    @Override
    public <C extends Collection<M>> C to(C models) {
        if (compiledSql == null) {
            compile();
        }
        return queryExecutor.getModels(getQuery(), models);
    }

    /**
     * LinkedHashSet keeps row order and drops models that compare equal.
     */
    @Override
    public Set<M> toSet() {
        return to(new LinkedHashSet<M>());
    }

    @Override
    public List<M> toList() {
        return to(new LinkedList<M>());
    }

    @Override
    public Cursor toCursor() {
        if (compiledSql == null) {
            compile();
        }
        return queryExecutor.getCursor(getQuery());
    }

    @Override
    public Iterator<M> iterator() {
        if (compiledSql == null) {
            compile();
        }
        return queryExecutor.get(getQuery());
    }

    /**
     * Custom queries are not skipped by default.
     */
    @Override
    public int remove() {
        return remove(false);
    }

    /**
     * DELETE text is rebuilt from current conditions on each call, and skipCustomQueries is passed
     * to the executor unchanged.
     */
    @Override
    public int remove(boolean skipCustomQueries) {
        DeleteQuery<M> deleteQuery = compileDelete().getQuery();
        deleteQuery._setArgs(prepareArgs());
        return queryExecutor.delete(deleteQuery, skipCustomQueries);
    }

    @Override
    public int remove(long id) {
        return remove(id, false);
    }

    /**
     * Like id(), this replaces any existing condition, so a filtered builder deletes by id alone
     * and keeps the id condition afterwards.
     */
    @Override
    public int remove(long id, boolean skipCustomQueries) {
        whereBuilder = null;
        whereId(id);
        return remove(skipCustomQueries);
    }

    /**
     * Clauses follow SQLite's SELECT order: columns, FROM with alias, joins, WHERE, GROUP BY,
     * ORDER BY, LIMIT. Example: alias n on table Note, where("title").equalTo("a"), sort("title")
     * and limit(5) give "SELECT n.* FROM Note AS n WHERE  (  n.title = 'a' )  ORDER BY n.title
     * LIMIT 5".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SELECT ");
        generateSelectColumnsInternal(builder);
        generateSelectFromInternal(builder);
        if (joinBuilder != null) {
            builder.append(joinBuilder);
        }
        generateSelectConditionInternal(builder);
        generateSelectGroupInternal(builder);
        generateSelectOrderInternal(builder);
        generateSelectLimitInternal(builder);
        return builder.toString();
    }

    /**
     * Explicit columns come out in HashSet iteration order, not in call order.
     */
    protected void generateSelectColumnsInternal(StringBuilder builder) {
        if (selectedColumns != null) {
            builder.append(TextUtils.join(" , ", selectedColumns));
        } else {
            builder.append(tableName).append(".*");
        }
    }

    /**
     * When the alias equals the real name, the AS clause is redundant but still valid SQL.
     */
    protected void generateSelectFromInternal(StringBuilder builder) {
        builder.append(" FROM ").append(table.getName()).append(" AS ").append(tableName);
    }

    protected void generateSelectConditionInternal(StringBuilder builder) {
        String compiledWhereClause = compileWhereClause().toString();
        if (!TextUtils.isEmpty(compiledWhereClause)) {
            builder.append(" WHERE ").append(compiledWhereClause);
        }
    }

    protected void generateSelectGroupInternal(StringBuilder builder) {
        if (group != null) {
            builder.append(" GROUP BY ").append(TextUtils.join(" , ", group));
        }
    }

    protected void generateSelectOrderInternal(StringBuilder builder) {
        if (order != null) {
            builder.append(" ORDER BY ").append(TextUtils.join(" , ", order));
        }
    }

    /**
     * limit(0) or a negative value means no limit, not zero rows.
     */
    protected void generateSelectLimitInternal(StringBuilder builder) {
        if (limit != null && limit > 0) {
            builder.append(" LIMIT ").append(limit);
        }
    }

    /**
     * Swaps in an empty set so the SELECT holds only count(alias.id), then restores the caller's
     * column choice. Because the set is already non-null, columns() skips the branch that adds id
     * and typeCode and resets the attribute lists. The text before its dot, "count(alias", matches
     * no alias, so it is added verbatim.
     */
    protected String getCountQuery() {
        Set<String> notCount = selectedColumns;
        selectedColumns = new HashSet<>(1);

        columns("count(" + tableName + ".id)");
        String countQuery = toString();

        selectedColumns = notCount;
        return countQuery;
    }

    /**
     * Shares FROM, join and condition generation with the SELECT, but has no grouping, ordering or
     * limit.
     */
    protected String getDeleteQuery() {
        StringBuilder builder = new StringBuilder("DELETE ");
        generateSelectFromInternal(builder);
        if (joinBuilder != null) {
            builder.append(joinBuilder);
        }
        generateSelectConditionInternal(builder);
        return builder.toString();
    }

    /**
     * Returns the live list itself; outer builders copy its entries with addAll when they nest
     * this builder.
     */
    @Override
    public ArrayList<String> getPlaceholders() {
        return placeholders;
    }

    /**
     * Values are stored by placeholder name, so every position using that name gets the same
     * value, and a repeated call overwrites it. The map exists only after compile has run.
     */
    @Override
    public CompiledQuery<M> useVariable(Placeholder placeholder, @NonNull String value) {
        variables.put(placeholder.getName(), value);
        return this;
    }

    @Override
    public CompiledQuery<M> useVariable(Placeholder placeholder, @NonNull Number value) {
        variables.put(placeholder.getName(), value.toString());
        return this;
    }

    @Override
    public CompiledQuery<M> useVariable(Placeholder placeholder, char value) {
        variables.put(placeholder.getName(), Character.toString(value));
        return this;
    }

    /**
     * The collection is bound as one string built by collectionToString, for example "(1, 2)".
     */
    @Override
    public CompiledQuery<M> useVariable(Placeholder placeholder, @NonNull Collection value) {
        variables.put(placeholder.getName(), collectionToString(value).toString());
        return this;
    }

    /**
     * Arguments are read from the variable map on every call, so values set with useVariable after
     * compile still take effect. The where clause is passed separately and is null when empty.
     */
    @Override
    public Query<M> getQuery() {
        String[] args = prepareArgs();
        String sql = compiledSql != null ? compiledSql : toString();
        String compiledWhereClause = getCompiledWhereClause();
        return new Query<>(mClass, table, sql, args, compiledWhereClause,
                simpleColumns, referenceColumns, collectionColumns, customQueryColumns, depth, allColumns);
    }

    /**
     * Position i receives the value for placeholders[i], and a name with no value yields a null
     * entry. Example: names [min, x, min] with variables {min: "18", x: "b"} give ["18", "b",
     * "18"].
     */
    protected String[] prepareArgs() {
        String[] args = new String[placeholders.size()];

        for (int i = 0; i < placeholders.size(); i++) {
            args[i] = variables.get(placeholders.get(i));
        }
        return args;
    }

    /**
     * When subtypes are excluded, the typeCode filter comes first and the user condition is ANDed
     * to it in its own parentheses. Example: type code A with condition n.id=3 gives " (
     * typeCode='A')  AND ( n.id=3 ) ". The typeCode column is not qualified with the alias.
     */
    protected StringBuilder compileWhereClause() {
        StringBuilder result = new StringBuilder();
        if (!includeSubtypes) {
            result.append(" ( ").append("typeCode").append("='").append(table.getTypeCode())
                    .append("') ");
        }
        if (whereBuilder != null) {
            if (!includeSubtypes) {
                result.append(" AND ( ");
            } else {
                result.append(" ( ");
            }
            result.append(whereBuilder);
            result.append(" ) ");
        }
        return result;
    }

    /**
     * Empty text becomes null so consumers can tell that no condition exists.
     */
    protected String getCompiledWhereClause() {
        String compiledWhereClause = compileWhereClause().toString();
        if (TextUtils.isEmpty(compiledWhereClause)) {
            compiledWhereClause = null;
        }
        return compiledWhereClause;
    }

    /**
     * Freezes the SELECT text and creates a new, empty variable map, so compiling again drops
     * earlier bindings. The attribute lists are filled from the whole table only if columns() has
     * not set them, and lazy attributes are left out.
     */
    @Override
    public CompiledModelQuery<M> compile() {
        compiledSql = toString();
        variables = new HashMap<>();
        if (simpleColumns == null) {
            allColumns = true;
            simpleColumns = new ArrayList<>();
            referenceColumns = new ArrayList<>();
            collectionColumns = new ArrayList<>();
            customQueryColumns = new ArrayList<>();
            splitAttributes(table, simpleColumns, referenceColumns, collectionColumns, customQueryColumns, true);
        }
        return this;
    }

    @Override
    public CompiledDeleteQuery<M> compileDelete() {
        String whereClause = compileWhereClause().toString();
        // "1" is always true in SQLite, so a builder without conditions deletes every row its
        // query covers.
        if (TextUtils.isEmpty(whereClause)) {
            whereClause = "1";
        }

        return new CompiledDeleteQuery<>(mClass, table, toString(), whereClause, placeholders, depth);
    }

    /**
     * The where clause is null when empty; the count SQL itself comes from getCountQuery.
     */
    @Override
    public CompiledCountQuery<M> compileCount() {
        String compiledWhereClause = getCompiledWhereClause();

        return new CompiledCountQuery<>(mClass, table, getCountQuery(), compiledWhereClause, placeholders, depth);
    }

    /**
     * The caller's SQL and placeholder names are used as given, and the parameter hides the
     * builder's own placeholder list. The attribute lists are filled as compile does, and the
     * builder's current where clause is still passed along.
     */
    @Override
    public CompiledRawQuery<M> rawQuery(String nestedQuery, String[] placeholders) {
        if (simpleColumns == null) {
            allColumns = true;
            simpleColumns = new ArrayList<>();
            referenceColumns = new ArrayList<>();
            collectionColumns = new ArrayList<>();
            customQueryColumns = new ArrayList<>();
            splitAttributes(table, simpleColumns, referenceColumns, collectionColumns, customQueryColumns, true);
        }
        String compiledWhereClause = getCompiledWhereClause();

        return new CompiledRawQuery<M>(mClass, table, nestedQuery, placeholders, compiledWhereClause, simpleColumns,
                referenceColumns,
                collectionColumns, customQueryColumns, depth);
    }

    @Override
    public AdvancedQueryBuilder<M> depth(int fetchDepth) {
        depth = fetchDepth;
        return this;
    }

    /**
     * The first call creates the column set and lists, and adds id and typeCode unless they were
     * requested, so a partial select still carries row identity and type. Example:
     * columns("title") on alias n selects {n.id, n.typeCode, n.title}. Names that resolve to no
     * attribute are added verbatim as SQL expressions.
     */
    @Override
    public AdvancedQueryBuilder<M> columns(String... attributes) {
        if (attributes != null) {
            ColumnInfo columnInfo;
            if (selectedColumns == null) {
                selectedColumns = new HashSet<>();
                simpleColumns = new LinkedList<>();
                referenceColumns = new LinkedList<>();
                collectionColumns = new LinkedList<>();
                customQueryColumns = new LinkedList<>();

                if (!Arrays.asList(attributes).contains("id")) {
                    selectedColumns.add(tableName + ".id");
                    simpleColumns.add(table.getColumn("id"));
                }
                if (!Arrays.asList(attributes).contains("typeCode")) {
                    selectedColumns.add(tableName + ".typeCode");
                    simpleColumns.add(table.getColumn("typeCode"));
                }
            }
            for (String attr : attributes) {
                columnInfo = getFullColumnName(attr);
                if (columnInfo.column != null) {
                    // Custom-query and collection attributes are only recorded for the executor
                    // and never selected, because they get no column in the table row.
                    if (columnInfo.column.hasProperty("custom_query")) {
                        customQueryColumns.add(columnInfo.column);
                    } else {
                        if (columnInfo.column.isSimple()) {
                            simpleColumns.add(columnInfo.column);
                            selectedColumns.add(columnInfo.name);
                        } else if (columnInfo.column.isReference()) {
                            referenceColumns.add(columnInfo.column);
                            selectedColumns.add(columnInfo.name);
                        } else if (columnInfo.column.isCollection()) {
                            collectionColumns.add(columnInfo.column);
                        }
                    }
                } else {
                    selectedColumns.add(attr);
                }
            }
        }
        return this;
    }

    /**
     * Only a root type, one with no master type, may include subtypes; any other type throws
     * InvalidQueryException.
     */
    @Override
    public AdvancedQueryBuilder<M> includeSubtypes() {
        if (table.getMasterType() == null) {
            includeSubtypes = true;
        } else {
            throw new InvalidQueryException(
                    "Can not include subtypes of type which is not a root of the group");
        }
        return this;
    }

    @Override
    public AdvancedQueryBuilder<M> excludeSubtypes() {
        includeSubtypes = false;
        return this;
    }

    /**
     * Starts a new condition that replaces everything before it, unlike where(), which appends.
     */
    @Override
    public AdvancedQueryBuilder<M> whereId(long id) {
        whereBuilder = new StringBuilder();
        whereBuilder.append(tableName).append('.').append("id").append("=")
                .append(id);
        return this;
    }

    /**
     * A second where() closes the previous group with ") AND (" and relies on the outer
     * parentheses added by compileWhereClause. Example: where("a").equalTo(1) then
     * where("b").equalTo(2) renders " (  n.a = 1) AND ( n.b = 2 ) ", so any OR inside one group
     * stays inside it.
     */
    @Override
    public InlineWhereOperator<M> where(String attribute) {
        if (whereBuilder == null) {
            whereBuilder = new StringBuilder();
        } else {
            whereBuilder.append(") AND (");
        }
        whereBuilder.append(' ').append(getFullColumnName(attribute).name);
        return this;
    }

    /**
     * The raw condition text goes in unchanged, and a null condition is ignored.
     */
    @Override
    public AdvancedQueryBuilder<M> whereLegacy(String condition) {
        if (condition != null) {
            if (whereBuilder == null) {
                whereBuilder = new StringBuilder();
            } else {
                whereBuilder.append(") AND (");
            }
            whereBuilder.append(' ').append(condition);
        }
        return this;
    }

    /**
     * The nested builder's placeholder names are copied when its SELECT text is inserted, so their
     * positions match the ? markers that text contains.
     */
    @Override
    public AdvancedQueryBuilder<M> whereExists(ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }

        if (whereBuilder == null) {
            whereBuilder = new StringBuilder();
        } else {
            whereBuilder.append(") AND (");
        }
        whereBuilder.append(" EXISTS (").append(builder.toString()).append(") ");

        return this;
    }

    @Override
    public AdvancedQueryBuilder<M> whereNotExists(ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }

        if (whereBuilder == null) {
            whereBuilder = new StringBuilder();
        } else {
            whereBuilder.append(") AND (");
        }
        whereBuilder.append(" NOT EXISTS (").append(builder.toString()).append(") ");

        return this;
    }

    /**
     * These continue a condition begun by where, whereId or whereLegacy, since they append to
     * whereBuilder without creating it.
     */
    @Override
    public InlineWhereQueryBuilder<M> andLegacy(String condition) {
        whereBuilder.append(" AND (").append(condition).append(") ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> andNotLegacy(String condition) {
        whereBuilder.append(" AND NOT (").append(condition).append(") ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> orLegacy(String condition) {
        whereBuilder.append(" OR (").append(condition).append(") ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> orNotLegacy(String condition) {
        whereBuilder.append(" OR NOT (").append(condition).append(") ");
        return this;
    }

    /**
     * Appending the builder object inserts its toString() SELECT text.
     */
    @Override
    public InlineWhereQueryBuilder<M> andExists(ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }

        whereBuilder.append(" AND EXISTS (").append(builder).append(") ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> andNotExists(ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }

        whereBuilder.append(" AND NOT EXISTS (").append(builder).append(") ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> orExists(ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }

        whereBuilder.append(" OR EXISTS (").append(builder).append(") ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> orNotExists(ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }

        whereBuilder.append(" OR NOT EXISTS (").append(builder).append(") ");
        return this;
    }

    /**
     * The nested condition keeps its own parentheses; its placeholder names are copied before its
     * text is appended.
     */
    @Override
    public InlineWhereQueryBuilder<M> and(NestedWhereQuery nested) {
        if (nested.getPlaceholders() != null) {
            placeholders.addAll(nested.getPlaceholders());
        }

        whereBuilder.append(" AND (").append(nested.toString()).append(") ");
        return this;
    }

    /**
     * No extra parentheses are added here, so SQLite's precedence of AND over OR applies. Example:
     * where("a").equalTo(1).or("b").equalTo(2).and("c").equalTo(3) means a=1 OR (b=2 AND c=3).
     */
    @Override
    public InlineWhereOperator<M> and(String attribute) {
        whereBuilder.append(" AND ").append(getFullColumnName(attribute).name);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> andNot(NestedWhereQuery nested) {
        if (nested.getPlaceholders() != null) {
            placeholders.addAll(nested.getPlaceholders());
        }

        whereBuilder.append(" AND NOT (").append(nested.toString()).append(") ");
        return this;
    }

    @Override
    public InlineWhereOperator<M> andNot(String attribute) {
        whereBuilder.append(" AND NOT ").append(getFullColumnName(attribute).name);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> or(NestedWhereQuery nested) {
        if (nested.getPlaceholders() != null) {
            placeholders.addAll(nested.getPlaceholders());
        }

        whereBuilder.append(" OR (").append(nested.toString()).append(") ");
        return this;
    }

    @Override
    public InlineWhereOperator<M> or(String attribute) {
        whereBuilder.append(" OR ").append(getFullColumnName(attribute).name);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> orNot(NestedWhereQuery nested) {
        if (nested.getPlaceholders() != null) {
            placeholders.addAll(nested.getPlaceholders());
        }

        whereBuilder.append(" OR NOT (").append(nested.toString()).append(") ");
        return this;
    }

    @Override
    public InlineWhereOperator<M> orNot(String attribute) {
        whereBuilder.append(" OR NOT ").append(getFullColumnName(attribute).name);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> equalTo(@NonNull String value) {
        // single quotes are doubled so the value cannot end the SQL literal
        whereBuilder.append(" = ").append("'").append(value.replace("'", "''")).append("'");
        return this;
    }

    /**
     * Numbers are appended as their toString text, without quotes.
     */
    @Override
    public InlineWhereQueryBuilder<M> equalTo(@NonNull Number value) {
        whereBuilder.append(" = ").append(value);
        return this;
    }

    /**
     * The converter's text is appended exactly as returned, with no quotes added here.
     */
    @Override
    public InlineWhereQueryBuilder<M> equalTo(@NonNull Date value) {
        whereBuilder.append(" = ").append(value2StringConverter.convertTo(Date.class, value, null));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> equalTo(char value) {
        whereBuilder.append(" = ").append("'").append(Character.toString(value).replace("'", "''")).append("'");
        return this;
    }

    /**
     * true and false are compared as 1 and 0.
     */
    @Override
    public InlineWhereQueryBuilder<M> equalTo(boolean value) {
        whereBuilder.append(" = ").append(value ? 1 : 0);
        return this;
    }

    /**
     * The subquery is used as a scalar value; SQLite takes the first row it returns.
     */
    @Override
    public InlineWhereQueryBuilder<M> equalTo(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" = ").append("(").append(builder.toString()).append(")");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notEqualTo(@NonNull String value) {
        whereBuilder.append(" != ").append("'").append(value.replace("'", "''")).append("'");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notEqualTo(@NonNull Number value) {
        whereBuilder.append(" != ").append(value);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notEqualTo(@NonNull Date value) {
        whereBuilder.append(" != ").append(value2StringConverter.convertTo(Date.class, value, null));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notEqualTo(char value) {
        whereBuilder.append(" != ").append("'").append(Character.toString(value).replace("'", "''")).append("'");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notEqualTo(boolean value) {
        whereBuilder.append(" != ").append(value ? 1 : 0);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notEqualTo(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" != ").append("(").append(builder).append(")");
        return this;
    }

    /**
     * BETWEEN is inclusive at both ends in SQLite.
     */
    @Override
    public InlineWhereQueryBuilder<M> between(@NonNull Date lowerBound, @NonNull Date higherBound) {
        whereBuilder.append(" BETWEEN ").append(value2StringConverter.convertTo(Date.class, lowerBound, null))
                .append(" AND ").append(value2StringConverter.convertTo(Date.class, higherBound, null));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> between(@NonNull Number lowerBound, @NonNull Number higherBound) {
        whereBuilder.append(" BETWEEN ").append(lowerBound).append(" AND ").append(higherBound);
        return this;
    }

    /**
     * Empty collections are rejected here, because collectionToString reads the first element.
     */
    @Override
    public InlineWhereQueryBuilder<M> in(@NonNull Collection list) {
        if (list.isEmpty()) {
            throw new InvalidQueryException("IN collection cannot be empty");
        }
        whereBuilder.append(" IN ").append(collectionToString(list));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> in(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" IN ").append("(").append(builder.toString()).append(")");
        return this;
    }

    /**
     * The values are formatted the same way as in in(Collection).
     */
    @Override
    public InlineWhereQueryBuilder<M> notIn(@NonNull Collection list) {
        whereBuilder.append(" NOT IN ").append(collectionToString(list));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notIn(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" NOT IN ").append("(").append(builder.toString()).append(")");
        return this;
    }

    /**
     * Quotes are doubled, but % and _ keep their LIKE wildcard meaning.
     */
    @Override
    public InlineWhereQueryBuilder<M> like(@NonNull String pattern) {
        whereBuilder.append(" LIKE ").append('\'').append(pattern.replace("'", "''")).append('\'');
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> like(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" LIKE ").append("(").append(builder.toString()).append(")");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> isNull() {
        whereBuilder.append(" IS NULL ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notNull() {
        whereBuilder.append(" IS NOT NULL ");
        return this;
    }

    /**
     * Records the name and appends a bare ?; the value is bound later by useVariable and
     * prepareArgs.
     */
    @Override
    public InlineWhereQueryBuilder<M> equalTo(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" = ? ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notEqualTo(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" != ? ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> greaterThan(@NonNull Number value) {
        whereBuilder.append(" > ").append(value);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> greaterThan(@NonNull Date value) {
        whereBuilder.append(" > ").append(value2StringConverter.convertTo(Date.class, value, null));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> greaterThan(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" > ").append("(").append(builder).append(")");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> greaterThan(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" > ? ");
        return this;
    }

    /**
     * "Not greater than" is rendered as <= and "not less than" as >=, so equal values match both.
     */
    @Override
    public InlineWhereQueryBuilder<M> notGreaterThan(@NonNull Number value) {
        whereBuilder.append(" <= ").append(value);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notGreaterThan(@NonNull Date value) {
        whereBuilder.append(" <= ").append(value2StringConverter.convertTo(Date.class, value, null));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notGreaterThan(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" <= ").append("(").append(builder).append(")");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notGreaterThan(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" <= ? ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> lessThan(@NonNull Date value) {
        whereBuilder.append(" < ").append(value2StringConverter.convertTo(Date.class, value, null));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> lessThan(@NonNull Number value) {
        whereBuilder.append(" < ").append(value);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> lessThan(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" < ").append("(").append(builder).append(")");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> lessThan(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" < ? ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notLessThan(@NonNull Date value) {
        whereBuilder.append(" >= ").append(value2StringConverter.convertTo(Date.class, value, null));
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notLessThan(@NonNull Number value) {
        whereBuilder.append(" >= ").append(value);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notLessThan(@NonNull ModelQueryBuilder builder) {
        if (builder.getPlaceholders() != null) {
            placeholders.addAll(builder.getPlaceholders());
        }
        whereBuilder.append(" >= ").append("(").append(builder).append(")");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notLessThan(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" >= ? ");
        return this;
    }

    /**
     * Only the placeholder bound is recorded, and it is recorded in the position its ? takes in
     * the text.
     */
    @Override
    public InlineWhereQueryBuilder<M> between(@NonNull Placeholder lowerBound, @NonNull Number higherBound) {
        placeholders.add(lowerBound.getName());
        whereBuilder.append(" BETWEEN ").append("? AND ").append(higherBound);
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> between(@NonNull Number lowerBound, @NonNull Placeholder higherBound) {
        placeholders.add(higherBound.getName());
        whereBuilder.append(" BETWEEN ").append(lowerBound).append(" AND ").append("? ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> between(@NonNull Placeholder lowerBound, @NonNull Placeholder higherBound) {
        placeholders.add(lowerBound.getName());
        placeholders.add(higherBound.getName());

        whereBuilder.append(" BETWEEN ").append("? AND ").append("? ");
        return this;
    }

    /**
     * A single ? inside the parentheses is bound to one value.
     */
    @Override
    public InlineWhereQueryBuilder<M> in(@NonNull Placeholder list) {
        placeholders.add(list.getName());
        whereBuilder.append(" IN ").append("(?) ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> notIn(@NonNull Placeholder list) {
        placeholders.add(list.getName());
        whereBuilder.append(" NOT IN ").append("(?) ");
        return this;
    }

    @Override
    public InlineWhereQueryBuilder<M> like(@NonNull Placeholder pattern) {
        placeholders.add(pattern.getName());
        whereBuilder.append(" LIKE ").append("? ");
        return this;
    }

    /**
     * Names are resolved and qualified first; collection attributes are rejected because they have
     * no column in the row. Without a direction, SQLite sorts ascending.
     */
    @Override
    public AdvancedQueryBuilder<M> sort(String... sortingAttributes) {
        if (sortingAttributes != null) {
            if (order == null) {
                order = new LinkedHashSet<>();
            }

            for (String sortingAttribute : sortingAttributes) {
                ColumnInfo columnInfo = getFullColumnName(sortingAttribute);
                if (columnInfo.column != null && columnInfo.column.isCollection()) {
                    throw new InvalidQueryException("Can not group results by collection column");
                }
                order.add(columnInfo.name);
            }
        }
        return this;
    }

    @Override
    public AdvancedQueryBuilder<M> sort(String attribute, Order order) {
        if (attribute != null) {
            if (this.order == null) {
                this.order = new LinkedHashSet<>();
            }
            // The parameter hides the field, so this.order is the sort set. The enum constant's
            // declared name is appended after the column, for example "n.title" followed by that
            // name.
            this.order.add(getFullColumnName(attribute).name + " " + order.name());
        }
        return this;
    }

    /**
     * A HashSet drops repeated names; the order of GROUP BY terms does not change how rows are
     * grouped.
     */
    @Override
    public AdvancedQueryBuilder<M> group(String... groupingAttributes) {
        if (groupingAttributes != null) {
            if (group == null) {
                group = new HashSet<>();
            }
            for (String groupingAttribute : groupingAttributes) {
                ColumnInfo columnInfo = getFullColumnName(groupingAttribute);
                if (columnInfo.column != null && columnInfo.column.isCollection()) {
                    throw new InvalidQueryException("Can not group results by collection column");
                }
                group.add(columnInfo.name);
            }
        }
        return this;
    }

    @Override
    public AdvancedQueryBuilder<M> limit(int maxRows) {
        limit = maxRows;
        return this;
    }

    @Override
    public AdvancedQueryBuilder<M> join(String attribute) {
        return join(attribute, null);
    }

    /**
     * The attribute is looked up on the last joined table before the main table, so successive
     * calls can walk a chain of references. Simple attributes throw. A reference produces one LEFT
     * JOIN on foreignKey = target.id, and the target becomes the table that later names resolve
     * against. Example: alias n with reference author to Person gives " LEFT JOIN Person AS Person
     * ON n.author=Person.id".
     */
    @Override
    public AdvancedQueryBuilder<M> join(String attribute, String alias) {
        if (joinBuilder == null) {
            joinBuilder = new StringBuilder();
        }
        ModelAttribute joinAttribute;
        String usedTableName;
        SQLiteTable usedTable = table;
        if (joinTableTemp != null) {
            usedTableName = joinTableNameTemp;
            usedTable = joinTableTemp;
            joinAttribute = joinTableTemp.getColumn(attribute);
            if (joinAttribute == null) {
                joinAttribute = joinTableTemp.getAttributeForField(attribute);
                if (joinAttribute == null) {
                    usedTableName = tableName;
                    usedTable = table;
                    joinAttribute = table.getColumn(attribute);
                    if (joinAttribute == null) {
                        joinAttribute = table.getAttributeForField(attribute);
                        if (joinAttribute == null) {
                            throw new InvalidQueryException("Attribute " + attribute + " does not exist");
                        }
                    }
                }
            }
        } else {
            usedTableName = tableName;
            joinAttribute = table.getColumn(attribute);
            if (joinAttribute == null) {
                joinAttribute = table.getAttributeForField(attribute);
                if (joinAttribute == null) {
                    throw new InvalidQueryException("Attribute " + attribute + " does not exist");
                }
            }
        }
        // An unknown name has already thrown above, so joinAttribute is non-null here.
        if (joinAttribute.isSimple()) {
            throw new InvalidQueryException("Attribute " + attribute + " is not a reference");
        } else {
            joinTableTemp = (SQLiteTable) joinAttribute.getReferenceType();
            if (alias != null) {
                joinTableNameTemp = alias;
            } else {
                joinTableNameTemp = joinTableTemp.getName();
            }

            if (joinAttribute.isReference()) {
                joinBuilder.append(" LEFT JOIN ").append(joinTableTemp.getName())
                        .append(" AS ").append(joinTableNameTemp).append(" ON ")
                        .append(usedTableName).append(".")
                        .append(joinAttribute.getName()).append("=")
                        .append(joinTableNameTemp).append(".").append("id");
            } else if (joinAttribute.isCollection()) {
                // A collection goes through its link table, which is aliased with a leading
                // underscore. Example: alias n, collection tags of Tag on table Note gives " LEFT
                // JOIN Note_tags AS _Note_tags ON n.id=_Note_tags.Note_id" and then " LEFT JOIN
                // Tag AS Tag ON _Note_tags.Tag_id=Tag.id".
                CollectionTable collectionTable = getCollectionTable(usedTable, joinAttribute);
                joinBuilder.append(" LEFT JOIN ").append(collectionTable.getTableName())
                        .append(" AS ").append("_").append(collectionTable.getTableName()).append(" ON ")
                        .append(usedTableName).append(".")
                        .append("id").append("=")
                        .append("_").append(collectionTable.getTableName()).append(".")
                        .append(collectionTable.getOwnerColumnName());

                joinBuilder.append(" LEFT JOIN ").append(joinTableTemp.getName())
                        .append(" AS ").append(joinTableNameTemp).append(" ON ")
                        .append("_").append(collectionTable.getTableName()).append(".")
                        .append(collectionTable.getReferenceColumnName()).append("=")
                        .append(joinTableNameTemp).append(".").append("id");
            }
        }

        return this;
    }

    /**
     * Only the alias changes; joinTableTemp keeps whatever typed join came before, so attribute
     * lookups still use that table. The clause is completed by on().
     */
    @Override
    public JoinOnQueryBuilder<M> joinInnerLegacy(String table) {
        if (joinBuilder == null) {
            joinBuilder = new StringBuilder();
        }
        joinBuilder.append(" INNER JOIN ").append(table);
        joinTableNameTemp = table;
        return this;
    }

    @Override
    public <J extends Model> JoinOnQueryBuilder<M> joinInner(Class<J> joinEntity) {
        return joinInner(joinEntity, null);
    }

    /**
     * Appends the JOIN and alias only; on() must follow to add the ON condition.
     */
    @Override
    public <J extends Model> JoinOnQueryBuilder<M> joinInner(Class<J> joinEntity, String alias) {
        if (joinBuilder == null) {
            joinBuilder = new StringBuilder();
        }
        joinTableTemp = modelTypeResolver.getType(joinEntity);
        joinBuilder.append(" INNER JOIN ").append(joinTableTemp.getName());
        if (alias != null) {
            joinTableNameTemp = alias;
        } else {
            joinTableNameTemp = joinTableTemp.getName();
        }

        joinBuilder.append(" AS ").append(joinTableNameTemp);
        return this;
    }

    @Override
    public JoinOnQueryBuilder<M> joinLeftLegacy(String table) {
        if (joinBuilder == null) {
            joinBuilder = new StringBuilder();
        }
        joinBuilder.append(" LEFT JOIN ").append(table);
        joinTableNameTemp = table;
        return this;
    }

    @Override
    public <J extends Model> JoinOnQueryBuilder<M> joinLeft(Class<J> joinEntity) {
        return joinLeft(joinEntity, null);
    }

    @Override
    public <J extends Model> JoinOnQueryBuilder<M> joinLeft(Class<J> joinEntity, String alias) {
        if (joinBuilder == null) {
            joinBuilder = new StringBuilder();
        }
        joinTableTemp = modelTypeResolver.getType(joinEntity);
        joinBuilder.append(" LEFT JOIN ").append(joinTableTemp.getName());

        if (alias != null) {
            joinTableNameTemp = alias;
        } else {
            joinTableNameTemp = joinTableTemp.getName();
        }

        joinBuilder.append(" AS ").append(joinTableNameTemp);
        return this;
    }

    /**
     * Unqualified names are prefixed, the first with the main alias and the second with the joined
     * alias. Qualified names pass through as written. Example: joinInner(Person.class,
     * "p").on("author") gives " INNER JOIN Person AS p ON n.author=p.id".
     */
    @Override
    public ModelQueryBuilder<M> on(String column1, String column2) {
        joinBuilder.append(" ON ");

        if (!column1.contains(".")) {
            joinBuilder.append(tableName).append('.');
        }
        ColumnInfo columnInfo = getColumnName(column1);
        joinBuilder.append(columnInfo.name);

        joinBuilder.append("=");
        if (!column2.contains(".")) {
            joinBuilder.append(joinTableNameTemp).append('.');
        }

        columnInfo = getColumnName(column2);
        joinBuilder.append(columnInfo.name);
        return this;
    }

    @Override
    public ModelQueryBuilder<M> on(String column) {
        return on(column, "id");
    }

    /**
     * The first element's type decides the format for all of them: numbers are joined bare,
     * anything else is quoted with quotes doubled. Example: [1, 2, 3] gives "(1, 2, 3)" and ["a",
     * "b'c"] gives "('a', 'b''c')". A null element among quoted values becomes 'null'. The
     * collection must not be empty, because iterator().next() throws NoSuchElementException.
     */
    public static StringBuilder collectionToString(Collection collection) {
        StringBuilder valuesBuilder = new StringBuilder();
        valuesBuilder.append("(");
        if (collection.iterator().next() instanceof Number) {
            valuesBuilder.append(TextUtils.join(", ", collection));
        } else {
            // single quotes are doubled so a value cannot end the SQL literal
            List<String> values = new ArrayList<>();
            for (Object value : collection) {
                values.add(String.valueOf(value).replace("'", "''"));
            }
            valuesBuilder.append('\'');
            valuesBuilder.append(TextUtils.join("', '", values));
            valuesBuilder.append('\'');
        }
        valuesBuilder.append(")");
        return valuesBuilder;
    }

    /**
     * An unqualified name is looked up on the joined table's columns, then its fields, then the
     * main table's columns and fields, and the first match is qualified with that table's alias,
     * with field names replaced by column names. An unresolved name comes back unchanged with a
     * null attribute. A qualified name keeps its text as written, and its prefix is matched
     * case-insensitively against the joined alias first, then the main alias.
     */
    protected ColumnInfo getFullColumnName(String name) {
        ModelAttribute attribute;
        if (!name.contains(".")) {
            if (joinTableTemp != null) {
                attribute = joinTableTemp.getColumn(name);
                if (attribute != null) {
                    name = joinTableNameTemp + "." + name;
                } else {
                    attribute = joinTableTemp.getAttributeForField(name);
                    if (attribute != null) {
                        name = joinTableNameTemp + "." + attribute.getName();
                    } else {
                        attribute = table.getColumn(name);
                        if (attribute != null) {
                            name = tableName + "." + name;
                        } else {
                            attribute = table.getAttributeForField(name);
                            if (attribute != null) {
                                name = tableName + "." + attribute.getName();
                            }
                        }
                    }
                }
            } else {
                attribute = table.getColumn(name);
                if (attribute != null) {
                    name = tableName + "." + name;
                } else {
                    attribute = table.getAttributeForField(name);
                    if (attribute != null) {
                        name = tableName + "." + attribute.getName();
                    }
                }
            }
        } else {
            // Only the first dot splits the name, so "n.a.b" looks up column "a.b" under alias n.
            String tableNameOfColumn = name.substring(0, name.indexOf("."));
            String columnName = name.substring(name.indexOf(".") + 1);
            if (joinTableTemp != null && tableNameOfColumn.equalsIgnoreCase(joinTableNameTemp)) {
                attribute = joinTableTemp.getColumn(columnName);
                if (attribute == null) {
                    attribute = joinTableTemp.getAttributeForField(columnName);
                }
            } else if (tableNameOfColumn.equalsIgnoreCase(tableName)) {
                attribute = table.getColumn(columnName);
                if (attribute == null) {
                    attribute = table.getAttributeForField(columnName);
                }
            } else {
                attribute = null;
            }
        }

        return new ColumnInfo(attribute, name);
    }

    /**
     * Resolves like getFullColumnName but returns an unqualified column name, because on() adds
     * the alias prefix itself.
     */
    protected ColumnInfo getColumnName(String name) {
        ModelAttribute attribute;

        if (!name.contains(".")) {
            if (joinTableTemp != null) {
                attribute = joinTableTemp.getColumn(name);
                if (attribute == null && (attribute = joinTableTemp.getAttributeForField(name)) != null) {
                    name = attribute.getName();
                } else {
                    attribute = table.getColumn(name);
                    if (attribute == null) {
                        attribute = table.getAttributeForField(name);
                        if (attribute != null) {
                            name = attribute.getName();
                        }
                    }
                }
            } else {
                attribute = table.getColumn(name);
                if (attribute == null) {
                    attribute = table.getAttributeForField(name);
                    if (attribute != null) {
                        name = attribute.getName();
                    }
                }
            }
        } else {
            String tableNameOfColumn = name.substring(0, name.indexOf("."));
            String columnName = name.substring(name.indexOf(".") + 1);
            if (joinTableTemp != null && tableNameOfColumn.equalsIgnoreCase(joinTableNameTemp)) {
                attribute = joinTableTemp.getColumn(columnName);
                if (attribute == null) {
                    attribute = joinTableTemp.getAttributeForField(columnName);
                }
            } else if (tableNameOfColumn.equalsIgnoreCase(tableName)) {
                attribute = table.getColumn(columnName);
                if (attribute == null) {
                    attribute = table.getAttributeForField(columnName);
                }
            } else {
                attribute = null;
            }
        }

        return new ColumnInfo(attribute, name);
    }

    /**
     * A null column means the name matched no attribute of either table; name is the SQL text to
     * emit.
     */
    protected class ColumnInfo {
        public ModelAttribute column;
        public String name;

        public ColumnInfo(ModelAttribute column, String name) {
            this.column = column;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Names of the link table that stores one collection attribute, shared by DDL generation and
     * joins.
     */
    public static class CollectionTable {
        private String tableName;
        private String ownerColumnName;
        private String referenceColumnName;

        public CollectionTable(String tableName, String ownerColumnName, String referenceColumnName) {
            this.tableName = tableName;
            this.ownerColumnName = ownerColumnName;
            this.referenceColumnName = referenceColumnName;
        }

        public String getTableName() {
            return tableName;
        }

        public String getOwnerColumnName() {
            return ownerColumnName;
        }

        public String getReferenceColumnName() {
            return referenceColumnName;
        }

        @Override
        public String toString() {
            return tableName;
        }
    }

    /**
     * Naming rule: owner_attribute for the table, owner_id for the owner column, and referenced
     * type_id for the reference column. Example: table Note with collection tags of Tag gives
     * Note_tags, Note_id and Tag_id.
     */
    public static CollectionTable getCollectionTable(SQLiteTable table, ModelAttribute collection) {
        String tableName = table.getName() + '_' + collection.getName();
        String ownerColumnName = table.getName() + "_id";
        String referenceColumnName =
                collection.getReferenceTypeName() + "_id";

        return new CollectionTable(tableName, ownerColumnName, referenceColumnName);
    }

    /**
     * Each attribute goes into at most one list; custom_query is checked first, so it takes
     * priority over the attribute's kind. With skipLazy true, lazy attributes are dropped, and an
     * attribute of none of the four kinds is dropped too.
     */
    public static void splitAttributes(SQLiteTable table, List<ModelAttribute> simpleColumns,
            List<ModelAttribute> referenceColumns,
            List<ModelAttribute> collectionColumns,
            List<ModelAttribute> customQueryColumns, boolean skipLazy) {
        for (ModelAttribute attribute : table.getAttributes()) {
            if (!skipLazy || !attribute.isLazy()) {
                if (attribute.hasProperty("custom_query")) {
                    customQueryColumns.add(attribute);
                } else if (attribute.isSimple()) {
                    simpleColumns.add(attribute);
                } else if (attribute.isReference()) {
                    referenceColumns.add(attribute);
                } else if (attribute.isCollection()) {
                    collectionColumns.add(attribute);
                }
            }
        }
    }
}
