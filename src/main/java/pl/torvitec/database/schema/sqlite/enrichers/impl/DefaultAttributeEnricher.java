/*
 * Copies a Default annotation's value onto the attribute as its "default_value" property.
 * SQLiteTableHelper nulls this property before it retries adding a column that failed.
 */
package pl.torvitec.database.schema.sqlite.enrichers.impl;

import android.text.TextUtils;

import pl.torvitec.database.annotations.Default;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.enrichers.AnnotatedAttributeEnricher;

public class DefaultAttributeEnricher implements AnnotatedAttributeEnricher<Default> {

    @Override
    public void enrich(Default defaultValue, ModelAttributeImpl sqLiteColumn) {
        String value = defaultValue.value();
        // A null or empty value sets nothing, so this enricher never creates an empty
        // default_value property.
        if (!TextUtils.isEmpty(value)) {
            sqLiteColumn.setProperty("default_value", value);
        }
    }

    @Override
    public Class<Default> getSupportedAnnotationType() {
        return Default.class;
    }
}
