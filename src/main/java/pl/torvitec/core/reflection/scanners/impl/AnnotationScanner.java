/*
 * Finds every class in the app's dex files that carries the given annotation and is neither an
 * interface nor an enum.
 */
package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

import java.lang.annotation.Annotation;

/**
 * Classes that are scanned by this scanner:
 * 1. All classes that are annotated with given annotation
 */
public class AnnotationScanner extends AbstractScanner
{
    
    private Class<? extends Annotation> annotationClass;
    
    public AnnotationScanner(Context context, Class<? extends Annotation> annotationClass)
    {
        super(context);
        this.annotationClass = annotationClass;
    }
    
    /**
     * Same as the first constructor, but also sets whether dex entries go through
     * ConcurrencyUtils.forEach.
     */
    public AnnotationScanner(Context context, boolean useConcurrency, Class<? extends Annotation> annotationClass)
    {
        super(context, useConcurrency);
        this.annotationClass = annotationClass;
    }
    
    @Override
    protected boolean isTargetClass(Class<?> clazz)
    {
        
        return clazz.isAnnotationPresent(annotationClass) && !clazz.isInterface() && !clazz.isEnum();
    }
    
    @Override
    protected boolean isTargetClassName(String className)
    {
        // Accepting every name means each class in the dex files is loaded before the annotation
        // check.
        return true;
    }
}
