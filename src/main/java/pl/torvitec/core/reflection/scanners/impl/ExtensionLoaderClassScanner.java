package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

import pl.torvitec.core.ExtensionLoader;

/**
 * This scanner scans all classes (except excluded packages - "android." prefix)
 * and returns these that extends {@link ExtensionLoader}
 * 
 */
public class ExtensionLoaderClassScanner extends SubclassesExcludePackageScannerWithCache
{
    
    private static final String PREFS_EXTENSION_SCAN_CLASSES   = "_extension_scan_classes";
    private static final String PREFS_EXTENSIONS_SCAN_VERSION  = "_extensions_scan_version";
    
    public ExtensionLoaderClassScanner(Context context, int currentVersion, boolean useCache)
    {
        // Classes whose names start with "android." are skipped before loading. Results are cached
        // under the two keys above.
        super(context, "android.", ExtensionLoader.class, PREFS_EXTENSION_SCAN_CLASSES, PREFS_EXTENSIONS_SCAN_VERSION,
                currentVersion, useCache);
        // Each dex's entries are checked one at a time.
        useConcurrency = false;
    }
    
}
