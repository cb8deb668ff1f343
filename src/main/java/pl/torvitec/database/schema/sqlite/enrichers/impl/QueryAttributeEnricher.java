/*
 * Stores the Query annotation's value as the attribute's "custom_query" property.
 */
package pl.torvitec.database.schema.sqlite.enrichers.impl;

import android.text.TextUtils;

import pl.torvitec.database.annotations.Query;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.enrichers.AnnotatedAttributeEnricher;

public class QueryAttributeEnricher implements AnnotatedAttributeEnricher<Query> {

    @Override
    public void enrich(Query queryAnnotation, ModelAttributeImpl sqLiteColumn) {
        String query = queryAnnotation.value();
        // A null or empty query adds no property, so the attribute keeps whatever custom_query it
        // already had, if any.
        if (!TextUtils.isEmpty(query)) {
            sqLiteColumn.setProperty("custom_query", query);
        }
    }

    @Override
    public Class<Query> getSupportedAnnotationType() {
        return Query.class;
    }

}
