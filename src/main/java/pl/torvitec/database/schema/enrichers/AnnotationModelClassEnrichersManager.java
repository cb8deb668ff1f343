/*
 * Applies the annotations placed on a model class to that class's ModelTypeImpl through enrichers
 * grouped once by their supported annotation type. Only the class's own declared annotations are
 * read, so an annotation carried only by a superclass is not dispatched, even if it is marked
 * @Inherited. Each matching enricher also receives the model class itself.
 */
package pl.torvitec.database.schema.enrichers;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

@SuppressWarnings("unchecked")
public class AnnotationModelClassEnrichersManager {

    /**
     * The key is the annotation class and the value is every enricher supporting it; prepare fills
     * it.
     */
    private Map<Class, List<AnnotatedModelClassEnricher>> enrichersForAnnotation;

    public AnnotationModelClassEnrichersManager(Set<AnnotatedModelClassEnricher> enrichers) {
        prepare(enrichers);
    }

    protected void prepare(Set<AnnotatedModelClassEnricher> enrichers) {
        this.enrichersForAnnotation = new HashMap<>();

        for (AnnotatedModelClassEnricher enricher : enrichers) {
            Class<? extends Annotation> annotationClass = enricher.getSupportedAnnotationType();
            List<AnnotatedModelClassEnricher> annotatedModelClassEnrichers = enrichersForAnnotation.get
                    (annotationClass);
            if (annotatedModelClassEnrichers == null) {
                annotatedModelClassEnrichers = new LinkedList<>();
                this.enrichersForAnnotation.put(annotationClass, annotatedModelClassEnrichers);
            }
            annotatedModelClassEnrichers.add(enricher);
        }
    }

    public void enrich(Class<? extends Model> modelClass, ModelTypeImpl modelType) {
        Annotation[] declaredAnnotations = modelClass.getDeclaredAnnotations();
        if (declaredAnnotations != null) {
            for (Annotation declaredAnnotation : declaredAnnotations) {
                Class<? extends Annotation> annotationType = declaredAnnotation.annotationType();
                // Annotations with no registered enricher are ignored; several enrichers for one
                // annotation all run on the same modelType in list order.
                List<AnnotatedModelClassEnricher> enrichers = enrichersForAnnotation.get(annotationType);
                if (enrichers != null) {
                    for (AnnotatedModelClassEnricher enricher : enrichers) {
                        enricher.enrich(declaredAnnotation, modelClass, modelType);
                    }
                }
            }
        }
    }

}
