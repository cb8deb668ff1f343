/*
 * Marks an attribute with a true "composition" property when its field carries the Composition
 * annotation, but only if the attribute is a reference or a collection.
 */
package pl.torvitec.database.schema.sqlite.enrichers.impl;

import pl.torvitec.database.annotations.Composition;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.enrichers.AnnotatedAttributeEnricher;

public class CompositionAttributeEnricher implements AnnotatedAttributeEnricher<Composition> {

    @Override
    public void enrich(Composition compositionAnnotation, ModelAttributeImpl sqLiteColumn) {
        // Plain value attributes are skipped, so the annotation on them has no effect.
        if (sqLiteColumn.isReference() || sqLiteColumn.isCollection()) {
            sqLiteColumn.setProperty("composition", true);
        }
    }

    @Override
    public Class<Composition> getSupportedAnnotationType() {
        return Composition.class;
    }

}
