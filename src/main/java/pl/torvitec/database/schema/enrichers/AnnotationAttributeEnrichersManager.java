/*
 * Routes the annotations declared on a model field or accessor method to the attribute enrichers
 * registered for those annotation types. The constructor groups the given enrichers once into a
 * map keyed by annotation class. Each enrich call then reads the member's declared annotations
 * and, for each one, runs every matching enricher against the same ModelAttributeImpl, so the
 * effects of several enrichers build up on one attribute.
 */
package pl.torvitec.database.schema.enrichers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;

@SuppressWarnings("unchecked")
public class AnnotationAttributeEnrichersManager {

    /**
     * Each list holds every enricher that declared the key annotation, so one annotation can drive
     * several enrichers, in the order the set yielded them.
     */
    private Map<Class, List<AnnotatedAttributeEnricher>> enrichersForAnnotation;

    public AnnotationAttributeEnrichersManager(Set<AnnotatedAttributeEnricher> modelAttributeEnrichers) {
        prepare(modelAttributeEnrichers);
    }

    /**
     * Rebuilds the map from scratch, so a second call drops earlier groupings; an empty set yields
     * an empty map and makes every enrich call a no-op.
     */
    protected void prepare(Set<AnnotatedAttributeEnricher> modelAttributeEnrichers) {
        enrichersForAnnotation = new HashMap<>();
        for (AnnotatedAttributeEnricher enricher : modelAttributeEnrichers) {
            Class<? extends Annotation> annotationType = enricher.getSupportedAnnotationType();
            List<AnnotatedAttributeEnricher> set = enrichersForAnnotation.get(annotationType);
            if (set == null) {
                set = new LinkedList<>();
                enrichersForAnnotation.put(annotationType, set);
            }
            set.add(enricher);
        }
    }

    public void enrich(Field field, ModelAttributeImpl modelAttribute) {
        Annotation[] declaredAnnotations = field.getDeclaredAnnotations();
        doEnrich(modelAttribute, declaredAnnotations);
    }

    public void enrich(Method method, ModelAttributeImpl modelAttribute) {
        Annotation[] declaredAnnotations = method.getDeclaredAnnotations();
        doEnrich(modelAttribute, declaredAnnotations);
    }

    protected void doEnrich(ModelAttributeImpl modelAttribute, Annotation[] declaredAnnotations) {
        if (declaredAnnotations != null) {
            for (Annotation declaredAnnotation : declaredAnnotations) {
                // The key comes from annotationType() because getClass() on an annotation instance
                // gives an implementation class, not the annotation interface; annotations with no
                // enricher are skipped.
                Class<? extends Annotation> annotationType = declaredAnnotation.annotationType();
                List<AnnotatedAttributeEnricher> enrichers = enrichersForAnnotation
                        .get(annotationType);
                if (enrichers != null) {
                    for (AnnotatedAttributeEnricher enricher : enrichers) {
                        enricher.enrich(declaredAnnotation, modelAttribute);
                    }
                }
            }
        }
    }

}
