package pl.torvitec.database.schema.enrichers;

import android.support.annotation.NonNull;

import java.lang.annotation.Annotation;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

/**
 * Interface describing enrichers for {@link pl.torvitec.database.schema.type.impl.ModelTypeImpl} annotated
 * with restricted set of annotations. Each enricher can add additional features to
 * {@link pl.torvitec.database.schema.type.impl.ModelTypeImpl} based on potential presence of supported
 * annotation.
 */
public interface AnnotatedModelClassEnricher<T extends Annotation> {
    @NonNull Class<T> getSupportedAnnotationType();

    /**
     * Called once for each annotation declared directly on modelClass whose type equals
     * getSupportedAnnotationType(). Annotations on superclasses are never passed here.
     */
    void enrich(T annotation, Class<? extends Model> modelClass, ModelTypeImpl modelType);
}
