package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

/**
 * Classes that are scanned by this scanner:
 * 1. All classes except that are under excluded package.
 * 2. Implementing given interface OR extending given class
 */
public class SubclassesExcludePackageScanner extends AbstractScanner
{
    private String packageName;
    private Class  superClass;
    
    public SubclassesExcludePackageScanner(final Context context, final String packageName, final Class superClass)
    {
        super(context);
        this.packageName = packageName;
        this.superClass = superClass;
    }
    
    @Override
    protected boolean isTargetClassName(String className)
    {
        // Plain prefix test: "android." rejects "android.app.X" but keeps "androidx.core.Y".
        // Without the trailing dot, both would be rejected.
        return !className.startsWith(packageName);
    }
    
    @Override
    protected boolean isTargetClass(Class<?> clazz)
    {
        // Also accepts superClass itself when it is a concrete class. Interfaces and enums are
        // dropped.
        return superClass.isAssignableFrom(clazz) && !clazz.isInterface() && !clazz.isEnum();
    }
    
}
