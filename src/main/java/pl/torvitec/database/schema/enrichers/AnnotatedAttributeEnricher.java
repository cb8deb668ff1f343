package pl.torvitec.database.schema.enrichers;

import android.support.annotation.NonNull;

import java.lang.annotation.Annotation;

import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;

/**
 * Interface describing enrichers for {@link pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl} annotated
 * with restricted set of annotations. Each enricher can add additional features to
 * {@link pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl} based on potential presence of supported
 * annotation.
 */
public interface AnnotatedAttributeEnricher<T extends Annotation> {
    /**
     * Must return the exact type that enrich receives, because the managers match each declared
     * annotation against this key by equality.
     */
    @NonNull Class<T> getSupportedAnnotationType();

    void enrich(T annotation, ModelAttributeImpl attribute);
}
