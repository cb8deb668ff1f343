package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

import java.lang.annotation.Annotation;

/**
 * Classes that are scanned by this scanner:
 * 1. Located under the given package name
 * 2. Annotated with given annotation
 */
public class AnnotationInPackageScanner extends SubclassesInPackageScanner
{
    
    private Class<? extends Annotation> annotationClass;
    
    public AnnotationInPackageScanner(Context context, String packageName, Class<? extends Annotation> annotationClass)
    {
        // Object.class makes the superclass check accept everything, so only the package prefix
        // and the annotation filter apply.
        super(context, packageName, Object.class);
        this.annotationClass = annotationClass;
    }
    
    @Override
    protected boolean isTargetClass(Class<?> clazz)
    {
        // Sees only annotations retained at runtime. Interfaces and enums are excluded.
        return clazz.isAnnotationPresent(annotationClass) && !clazz.isInterface() && !clazz.isEnum();
    }
}
