package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

/**
 * Classes that are scanned by this scanner:
 * 1. All classes except that are under excluded package.
 * 2. Implementing given interface OR extending given class
 */
public class SubclassesExcludePackageScannerWithCache extends AbstractScannerWithCache
{
    private String packageName;
    private Class  superClass;
    
    public SubclassesExcludePackageScannerWithCache(Context context, String packageName, Class superClass, String cacheKey,
            String cacheVersionKey, int currentVersion, boolean useCache)
    {
        // The cache keys and version go to the caching base class. The two filters below decide
        // which classes are scanned on a miss.
        super(context, cacheKey, cacheVersionKey, currentVersion, useCache);
        this.packageName = packageName;
        this.superClass = superClass;
    }
    
    @Override
    protected boolean isTargetClassName(String className)
    {
        // Plain prefix test: "android." rejects "android.app.X" but keeps "androidx.core.Y".
        // Without the dot, both would be rejected.
        return !className.startsWith(packageName);
    }
    
    @Override
    protected boolean isTargetClass(Class<?> clazz)
    {
        // Also accepts superClass itself when it is concrete. Interfaces and enums are dropped.
        return superClass.isAssignableFrom(clazz) && !clazz.isInterface() && !clazz.isEnum();
    }
    
}
