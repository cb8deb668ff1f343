package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

/**
 * Classes that are scanned by this scanner:
 * 1. Located under the given package name
 * 2. Implementing given interface OR extending given class
 */
public class SubclassesInPackageScannerWithCache extends AbstractScannerWithCache
{
    
    private String packageName;
    private Class  superClass;
    
    public SubclassesInPackageScannerWithCache(Context context, String packageName, Class superClass, String cacheKey,
            String cacheVersionKey, int currentVersion, boolean useCache)
    {
        // The cache keys and version go to the caching base class. The filters below apply only on
        // a cache miss.
        super(context, cacheKey, cacheVersionKey, currentVersion, useCache);
        this.packageName = packageName;
        this.superClass = superClass;
    }
    
    @Override
    protected boolean isTargetClassName(String className)
    {
        // Prefix test on the full name: "com.a" also matches "com.abc.X". A trailing dot limits
        // the match to that package tree.
        return className.startsWith(packageName);
    }
    
    @Override
    protected boolean isTargetClass(Class<?> clazz)
    {
        // Also accepts superClass itself when concrete. Interfaces and enums are dropped.
        return superClass.isAssignableFrom(clazz) && !clazz.isInterface() && !clazz.isEnum();
    }
    
}
