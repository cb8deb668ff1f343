/*
 * Sets the "not_null" property to true on every attribute whose field carries the NotNull
 * annotation. It does not check the attribute kind and ignores the annotation's contents.
 */
package pl.torvitec.database.schema.sqlite.enrichers.impl;

import pl.torvitec.database.annotations.NotNull;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.enrichers.AnnotatedAttributeEnricher;

public class NotNullAttributeEnricher implements AnnotatedAttributeEnricher<NotNull> {

    @Override
    public void enrich(NotNull notNullAnnotation, ModelAttributeImpl sqLiteColumn) {
        sqLiteColumn.setProperty("not_null", true);
    }

    @Override
    public Class<NotNull> getSupportedAnnotationType() {
        return NotNull.class;
    }

}
