/*
 * Stores the Sort annotation's value as the "sort_ref" property, for collection attributes only.
 * On references and plain columns the annotation is ignored.
 */
package pl.torvitec.database.schema.sqlite.enrichers.impl;

import android.text.TextUtils;

import pl.torvitec.database.annotations.Sort;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.enrichers.AnnotatedAttributeEnricher;

public class SortAttributeEnricher implements AnnotatedAttributeEnricher<Sort> {

    @Override
    public void enrich(Sort sortAnnotation, ModelAttributeImpl sqLiteColumn) {
        if (sqLiteColumn.isCollection()) {
            String ref = sortAnnotation.value();
            // An empty value is skipped too, so sort_ref is set only when both checks pass.
            if (!TextUtils.isEmpty(ref)) {
                sqLiteColumn.setProperty("sort_ref", ref);
            }
        }
    }

    @Override
    public Class<Sort> getSupportedAnnotationType() {
        return Sort.class;
    }

}
