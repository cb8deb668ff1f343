/*
 * Turns a model's attribute values into ContentValues through the base converter. For SQLite
 * tables that declare unique attributes, it then checks that no other row already holds the same
 * combination of unique values. Each unique value comes from the converted ContentValues when the
 * model context marks it fetched; otherwise, for a saved model, a separate query reads the stored
 * column and Cursor2ValueConverter decodes it. All conditions go into one count query, and a
 * nonzero count raises UniqueColumnException. The connection, query builder factory and value
 * converter must be set before convertTo runs.
 */
package pl.torvitec.database.converters.impl.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.database.converters.impl.AbstractModelConverter;
import pl.torvitec.database.exceptions.UniqueColumnException;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.AdvancedQueryBuilder;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.queries.builders.factory.QueryBuilderFactory;
import pl.torvitec.database.queries.builders.inline.InlineWhereOperator;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.ModelType;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

/**
 * Provides data transformation between SQLite ContentValues and internal ModelAttributes
 */
public class SQLiteModelConverter extends AbstractModelConverter<Cursor, ContentValues, ModelType, ModelAttribute> {

	protected Configuration configuration;
	protected SQLiteConnection databaseConnection;
	protected QueryBuilderFactory queryBuilderFactory;
	/**
	 * Decodes stored unique values that the model itself has not fetched.
	 */
	protected Cursor2ValueConverter valueConverter;

	/**
	 * Converts map of object key-value pairs to ContentValues structure.
	 *
	 * Value transformations are done based on ModelAttribute metadata definitions.
	 * For SQLite tables with unique attributes it also checks that no other record
	 * already holds the same unique values.
	 *
	 * @param modelAttributes attributes included
	 * @return prepared ContentValues
	 * @throws UniqueColumnException when another record holds the same unique values
	 */
	@Override
	public <M extends Model> ContentValues convertTo(@NonNull Class<M> model, @NonNull M source, @NonNull List<ModelAttribute> modelAttributes, @NonNull Map<String, Object> valuesMap) throws ConversionException {
		ContentValues contentValues = super.convertTo(model, source, modelAttributes, valuesMap);
		ModelTypeImpl modelType = modelTypeResolver.getType(model);
		// Other model types skip the uniqueness check and get the ContentValues as built.
		if(modelType instanceof SQLiteTable) {
			SQLiteTable table = (SQLiteTable) modelType;
			List<ModelAttribute> uniqueAttributes = table.getUniqueAttributes();
			if(null != uniqueAttributes && uniqueAttributes.size() > 0) {
				AdvancedQueryBuilder queryBuilder = queryBuilderFactory.getQueryBuilder(model);
				queryBuilder.columns("id");
				// A saved model excludes its own row by id, so re-saving unchanged unique values
				// is not reported as a duplicate of itself.
				if(source.isSaved()) {
					queryBuilder.where("id").notEqualTo(source.getId());
				}

				List<String> columns = new ArrayList<>(uniqueAttributes.size());
				for(ModelAttribute modelAttribute : uniqueAttributes) {
					columns.add(modelAttribute.getName());
					if(source.getModelContext().isAttributeFetched(modelAttribute.getName())) {
						Object fetchedValue = contentValues.get(modelAttribute.getName());
						InlineWhereOperator where = queryBuilder.where(modelAttribute.getName());
						if(null != fetchedValue) {
							// Booleans use the boolean overload of equalTo and everything else is
							// compared in string form, so an Integer 7 becomes "7"; a null value
							// matches only rows where the column IS NULL.
							if(fetchedValue instanceof Boolean) {
								where.equalTo(((Boolean) fetchedValue).booleanValue());
							} else {
								where.equalTo(fetchedValue.toString());
							}
						} else {
							where.isNull();
						}
					} else {
						// An unsaved model with an unfetched attribute adds no condition for it,
						// and so does a saved model whose row is not found by moveToFirst; such
						// attributes do not narrow the count.
						if(source.isSaved()) {
							ModelQueryBuilder modelQueryBuilder = queryBuilderFactory.getQueryBuilder(model).columns(modelAttribute.getName()).whereId(source.getId());
							Cursor cursor = databaseConnection._getReadableDatabase(true, true).rawQuery(modelQueryBuilder.compile().getQuery().getSql(), null);
							try {
								if(cursor.moveToFirst()) {
									InlineWhereOperator where = queryBuilder.where(modelAttribute.getName());
									Object cursorValue = valueConverter.convert(source, cursor, modelAttribute);

									if(cursorValue != null) {
										if(cursorValue instanceof Boolean) {
											where.equalTo(((Boolean)cursorValue).booleanValue());
										} else {
											where.equalTo(cursorValue.toString());
										}
									} else {
										where.isNull();
									}
								}
							} finally {
								// Closed in finally so the cursor is released even when decoding
								// or building the condition throws.
								cursor.close();
							}
						}

					}
				}
				String query = queryBuilder.compileCount().getQuery().getSql();
				SQLiteStatement statement = databaseConnection._getReadableDatabase(true, true).compileStatement(query);
				// Counts other rows matching every collected condition. For example, with unique
				// attributes email and code, one other row holding both values gives 1 and
				// convertTo throws.
				long value = statement.simpleQueryForLong();
				statement.close();
				if(value > 0) {
					// columns lists every unique attribute name, including any that received no
					// condition.
					throw new UniqueColumnException("Duplicated unique values - " + contentValues.toString(), columns);
				}
			}
		}
		return contentValues;
	}

	@Override
	protected ContentValues createTarget() {
		return new ContentValues();
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void setDatabaseConnection(SQLiteConnection databaseConnection) {
		this.databaseConnection = databaseConnection;
	}

	public void setQueryBuilderFactory(QueryBuilderFactory queryBuilderFactory) {
		this.queryBuilderFactory = queryBuilderFactory;
	}

	public void setValueConverter(Cursor2ValueConverter valueConverter) {
		this.valueConverter = valueConverter;
	}
}
