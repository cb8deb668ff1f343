/*
 * Adds a SharedPreferences cache of class names in front of the dex scan done by AbstractScanner.
 * scan first tries to rebuild the set from the names saved under cacheKey. It runs the full scan
 * when caching is off, when the stored version differs from currentVersion, when a key is missing,
 * or when a saved name no longer resolves. With caching on, it then saves the fresh result
 * together with the version. invalidateCache removes both keys, forcing a rescan.
 */
package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract scanner with ability to cache scanned classes in SharedPreferences for
 * later use.
 * 
 * The cache is used only while the stored version equals currentVersion and all
 * cached classes can still be loaded; otherwise the classes are scanned again.
 */
public abstract class AbstractScannerWithCache extends AbstractScanner
{
    
    private static final String      DELIMITER           = ";";
    
    private String                   cacheKey;
    private String                   cacheVersionKey;
    private int                      currentVersion;
    private boolean                  useCache;
    
    public AbstractScannerWithCache(Context context, String cacheKey, String cacheVersionKey, int currentVersion,
            boolean useCache)
	{
		super(context);
		this.cacheKey = cacheKey;
		this.cacheVersionKey = cacheVersionKey;
		this.currentVersion = currentVersion;
		this.useCache = useCache;
	}
	
	@Override
	public Set<Class> scan()
	{
		// scan and invalidateCache use the same preference file, named after the package.
		final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Set<Class> candidates = null;
        
        // The version key is checked with contains first, so the -1 default is never the value
        // compared.
        if (useCache && prefs.contains(cacheVersionKey)
                && prefs.getInt(cacheVersionKey, -1) == currentVersion
                && prefs.contains(cacheKey))
		{
            String classesString = prefs.getString(cacheKey, null);
            
            String[] classes = classesString.split(DELIMITER);
            
            // A HashSet, so classes taken from the cache don't keep the scan's order.
            Set<Class> set = new HashSet<Class>();
            
            for (String path : classes)
            {
                try
                {
                    set.add(Class.forName(path));
                }
                catch (ClassNotFoundException e)
                {
                    // One missing class discards the whole cached result and forces a full scan
                    // below.
                    set = null;
                    break;
                }
            }
            
            candidates = set;
		}
        
        if (candidates == null)
        {
            candidates = super.scan();
            
            if (useCache)
            {
                List<String> paths = new ArrayList<String>(candidates.size());
                // Translate classes to string FQN
                for (Class clazz : candidates)
                {
                    paths.add(clazz.getName());
                }
                
                // For example, classes com.a.X and com.a.Y are saved as com.a.X;com.a.Y together
                // with currentVersion; apply writes asynchronously.
                prefs.edit().putString(cacheKey, TextUtils.join(DELIMITER, paths)).putInt(cacheVersionKey, currentVersion)
                        .apply();
                
            }
		}
		
        return candidates;
	}
	
	public void invalidateCache()
	{
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().remove(cacheKey).remove(cacheVersionKey).apply();
	}
}
