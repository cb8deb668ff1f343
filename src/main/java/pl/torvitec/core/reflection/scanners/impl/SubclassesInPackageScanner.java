package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

/**
 * Classes that are scanned by this scanner:
 * 1. Located under the given package name
 * 2. Implementing given interface OR extending given class
 */
public class SubclassesInPackageScanner extends AbstractScanner
{
    private String packageName;
    private Class  superClass;
    
    public SubclassesInPackageScanner(final Context context, final String packageName, final Class superClass)
    {
        super(context);
        this.packageName = packageName;
        this.superClass = superClass;
    }
    
    @Override
    protected boolean isTargetClassName(String className)
    {
        // Prefix test on the full name: "com.a" also matches "com.abc.X". Passing "com.a." limits
        // the match to that package and its subpackages.
        return className.startsWith(packageName);
    }
    
    @Override
    protected boolean isTargetClass(Class<?> clazz)
    {
        // Also accepts superClass itself when concrete. Interfaces and enums are dropped.
        return superClass.isAssignableFrom(clazz) && !clazz.isInterface() && !clazz.isEnum();
    }
    
}
