/*
 * Sets the "unique" property to true on the annotated attribute.
 * SQLiteTableImpl.getUniqueAttributes later collects the attributes for which
 * isPropertyTrue("unique") holds.
 */
package pl.torvitec.database.schema.sqlite.enrichers.impl;

import pl.torvitec.database.annotations.Unique;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.enrichers.AnnotatedAttributeEnricher;

public class UniqueAttributeEnricher implements AnnotatedAttributeEnricher<Unique> {

    @Override
    public void enrich(Unique uniqueAnnotation, ModelAttributeImpl sqLiteColumn) {
        sqLiteColumn.setProperty("unique", true);
    }

    @Override
    public Class<Unique> getSupportedAnnotationType() {
        return Unique.class;
    }

}
