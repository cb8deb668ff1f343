/*
 * Collects application classes chosen by subclass filters by reading class names from the app's
 * dex files. scan lists the plain files beside the installed package file and opens each one as a
 * DexFile. If that directory can't be listed, it instead pulls the DexFile list out of the class
 * loader's internals by reflection. Each entry name goes through isTargetClassName, then the class
 * is loaded and checked with isTargetClass, and matches are added under a lock to one shared set.
 * A failure that stops scanning is kept in static state, so later scans in the same process return
 * an empty set.
 */
package pl.torvitec.core.reflection.scanners.impl;

import android.content.Context;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.torvitec.core.exceptions.ReflectionException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.core.reflection.scanners.Scanner;
import pl.torvitec.core.utils.ConcurrencyUtils;

/**
 * Abstract Class Scanner, to scan the application's dex files and add the classes
 * accepted by the subclass to a Class Set.
 */
public abstract class AbstractScanner implements Scanner
{
    private static final String         TAG                    = "Scanner";
    
    /**
     * Shared by every scanner instance; once a failed scan sets it, scan returns an empty set at
     * once for the rest of the process.
     */
    private static boolean              failed                 = false;
    /**
     * Filled by the first reflective lookup and reused by all later scans, of any subclass, that
     * take the reflection path.
     */
    private static List<DexFile>        dexesFromClasspath;
    
    protected Context                   context;
    /**
     * When true, the entries of each dex are handed to ConcurrencyUtils.forEach instead of a plain
     * loop.
     */
    protected boolean                   useConcurrency         = false;
    /**
     * Passed to ConcurrencyUtils.forEach when the package directory's files are processed.
     */
    protected int                       granulation            = 2;
    
    protected AbstractScanner(final Context context)
	{
		this.context = context;
	}
    
    protected AbstractScanner(final Context context, final boolean useConcurrency)
    {
        this.context = context;
        this.useConcurrency = useConcurrency;
    }
    
	@Override
	public Set<Class> scan()
	{
        // Insertion-ordered; several tasks may add to it, so checkAndAdd locks on it.
        final Set<Class> candidates = new LinkedHashSet<Class>();
        
        if (failed)
        {
            Log.w(TAG, "Skipped class scanning - previous attempt failed");
            return candidates;
        }
        
        final PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
        
        final String apk = context.getPackageCodePath();
        // Directory holding the installed package file; every plain file in it is treated as a dex
        // candidate.
        final File apkDir = new File(apk).getParentFile();
        
        long start = 0;
        long end = 0;
        start = System.currentTimeMillis();
        
        File[] dexDirFiles = apkDir.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                return pathname.isFile();
            }
        });
        
        // the apk directory can not be listed, so the dex files are taken from the class loader
        if (dexDirFiles == null)
        {
            try
            {
                Log.d(TAG, "Using reflection to access dex files...");
                
                // The reflection runs once; the cached list is reused even if a later scanner has
                // a different context.
                if (dexesFromClasspath == null)
                    dexesFromClasspath = getDexFilesFromClassLoader();
                    
                for (DexFile dex : dexesFromClasspath)
                {
                    // These DexFile objects come from the class loader and are not closed here,
                    // unlike the ones opened in processDexFile.
                    findClassesInDex(dex, classLoader, candidates);
                }
                
            }
            catch (IllegalAccessException e)
            {
                // Set before throwing so the next call skips scanning instead of retrying the
                // reflection.
                failed = true;
                throw new ReflectionException("Can not load Dalvik classes file", e);
            }
        }
        else
        {
            // Tasks can't throw checked exceptions, so an IOException is recorded here and judged
            // after all files are done.
            final AtomicBoolean wasException = new AtomicBoolean(false);
            
            ConcurrencyUtils.forEach(dexDirFiles, new ConcurrencyUtils.ParallelTask<File>()
            {
                @Override
                public void execute(File file)
                {
                    try
                    {
                        processDexFile(file, classLoader, candidates);
                    }
                    catch (IOException e)
                    {
                        Log.d(TAG, "Can not load Dalvik classes file: " + file.getName(), e);
                        wasException.set(true);
                    }
                }
            }, granulation);
            
            // A bad file among several is only logged, for example a non-dex file next to the
            // package. With exactly one file, its failure means nothing could be scanned, so the
            // scan is marked failed and throws.
            if (wasException.get() && dexDirFiles.length == 1)
            {
                failed = true;
                throw new ReflectionException("Can not load Dalvik classes file");
            }
        }
        
        end = System.currentTimeMillis();
        Log.d(TAG, "Classes scanned by " + this.getClass().getSimpleName() + " in " + (end - start) + " milliseconds");
        return candidates;
	}
	
	/**
	 * Walks BaseDexClassLoader.pathList, then DexPathList.dexElements, then each Element's
	 * dexFile, making each private field accessible. If any class, field or value on that chain is
	 * missing, it throws IllegalAccessException, which scan turns into a ReflectionException.
	 */
	protected List<DexFile> getDexFilesFromClassLoader() throws IllegalAccessException
    {
        Field pathListField = null;
        Field dexElementsField = null;
        Field dexFileField = null;
        
        try
        {
            final BaseDexClassLoader classLoader = (BaseDexClassLoader) context.getClassLoader();
            
            pathListField = ReflectionUtils.findField(Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
            
            if (pathListField != null)
            {
                pathListField.setAccessible(true);
                
                final Object pathListObj = pathListField.get(classLoader);
                dexElementsField = ReflectionUtils.findField(Class.forName("dalvik.system.DexPathList"), "dexElements");
                
                if (pathListObj != null && dexElementsField != null)
                {
                    dexElementsField.setAccessible(true);
                    
                    final Object[] dexElementsArr = (Object[]) dexElementsField.get(pathListObj);
                    dexFileField = ReflectionUtils.findField(Class.forName("dalvik.system.DexPathList$Element"),
                            "dexFile");
                    
                    if (dexElementsArr != null && dexFileField != null)
                    {
                        dexFileField.setAccessible(true);
                        
                        final List<DexFile> dexFiles = new ArrayList<DexFile>();
                        
                        for (Object dexFileObj : dexElementsArr)
                        {
                            // One DexFile per element, in the class loader's element order.
                            dexFiles.add((DexFile) dexFileField.get(dexFileObj));
                        }
                        
                        return dexFiles;
                    }
                }
            }
            
            throw new IllegalAccessException("Cannot access dex files list using reflection");
            
        }
        catch (ClassNotFoundException cnfEx)
        {
            throw new IllegalAccessException("Cannot access dex files list using reflection");
        }
    }

	/**
	 * Opens the file as a DexFile and closes it in finally, even if scanning its entries throws.
	 * An IOException from opening reaches scan's task, which logs it.
	 */
	protected void processDexFile(final File dexFile, final PathClassLoader classLoader, final Set<Class> candidates) throws IOException
    {
        final DexFile dex = new DexFile(dexFile.getPath());
        try
        {
            findClassesInDex(dex, classLoader, candidates);
        }
        finally
        {
            dex.close();
        }
    }
    
    protected void findClassesInDex(final DexFile dex, final PathClassLoader classLoader, final Set<Class> candidates)
    {
        final Enumeration<String> dexEntries = dex.entries();
        
        if (useConcurrency)
        {
            // Called without a granulation argument, unlike the call in scan.
            ConcurrencyUtils.forEach(dexEntries, new ConcurrencyUtils.ParallelTask<String>()
            {
                @Override
                public void execute(String className)
                {
                    checkAndAdd(className, classLoader, candidates);
                }
            });
        }
        else
        {
            while (dexEntries.hasMoreElements())
            {
                checkAndAdd(dexEntries.nextElement(), classLoader, candidates);
            }
        }
    }

    protected void checkAndAdd(String className, final PathClassLoader classLoader, final Set<Class> candidates)
    {
        Class<?> clazz;
        // The name check runs first, so classes outside the filter are never loaded.
        if (isTargetClassName(className))
        {
            try
            {
                clazz = classLoader.loadClass(className);
            }
            catch (ClassNotFoundException e)
            {
                // A class listed in the dex but not loadable is skipped, not treated as fatal.
                Log.d(TAG, "Can not load " + className + " class");
                return;
            }
            
            if (isTargetClass(clazz))
            {
                // Needed because with concurrency on, several tasks may add to the same set at
                // once.
                synchronized (candidates)
                {
                    candidates.add(clazz);
                }
            }
        }
    }

    /**
     * Called only for classes whose names passed isTargetClassName and that loaded.
     */
    protected abstract boolean isTargetClass(Class<?> clazz);
	
	/**
	 * Receives the dex entry name, a fully qualified name such as com.example.Foo; returning true
	 * for every name makes every class get loaded.
	 */
	protected abstract boolean isTargetClassName(String className);
}
