/*
 * Finds classes whose names start with the package prefix and that carry the given annotation,
 * using the cached scan. The name filter comes from SubclassesInPackageScannerWithCache. Passing
 * Object.class there and overriding isTargetClass replaces its type check with the annotation
 * check. Interfaces, annotation types among them, and enums are excluded.
 */
package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

import java.lang.annotation.Annotation;

/**
 * Classes that are scanned by this scanner:
 * 1. Located under the given package name
 * 2. Annotated with given annotation
 */
public class AnnotationInPackageScannerWithCache extends SubclassesInPackageScannerWithCache
{
    
    private Class<? extends Annotation> annotationClass;
    
    public AnnotationInPackageScannerWithCache(final Context context, final String packageName,
            final Class<? extends Annotation> annotationClass, String cacheKey, String cacheVersionKey, int currentVersion,
            boolean useCache)
    {
        super(context, packageName, Object.class, cacheKey, cacheVersionKey, currentVersion, useCache);
        this.annotationClass = annotationClass;
    }
    
    @Override
    protected boolean isTargetClass(Class<?> clazz)
    {
        return clazz.isAnnotationPresent(annotationClass) && !clazz.isInterface() && !clazz.isEnum();
    }
}
