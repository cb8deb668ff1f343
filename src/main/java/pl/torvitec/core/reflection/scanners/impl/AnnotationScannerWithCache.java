/*
 * Cached variant: finds all non-interface, non-enum classes with the given annotation, reusing the
 * class-name list stored under cacheKey while its version matches currentVersion.
 */
package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

import java.lang.annotation.Annotation;

/**
 * Classes that are scanned by this scanner:
 * 1. All classes that are annotated with given annotation
 */
public class AnnotationScannerWithCache extends AbstractScannerWithCache
{
    
    private Class<? extends Annotation> annotationClass;
    
    public AnnotationScannerWithCache(Context context, Class<? extends Annotation> annotationClass, String cacheKey,
            String cacheVersionKey, int currentVersion, boolean useCache)
    {
        super(context, cacheKey, cacheVersionKey, currentVersion, useCache);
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
        // Every dex entry passes, so a full rescan loads each class; the cache avoids repeating
        // that.
        return true;
    }
}
