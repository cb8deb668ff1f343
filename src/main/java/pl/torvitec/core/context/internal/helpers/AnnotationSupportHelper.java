package pl.torvitec.core.context.internal.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvitec.core.annotations.Alias;
import pl.torvitec.core.annotations.Instance;
import pl.torvitec.core.annotations.Scope;
import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.InstanceDependency;
import pl.torvitec.core.exceptions.ReflectionException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.reflection.scanners.impl.AnnotationInPackageScanner;
import pl.torvitec.core.utils.StringUtils;

/**
 * Internal helper class used for annotation-based context support
 */
public class AnnotationSupportHelper {
    private static final String TAG = "AnnotationSupportHelper";

    private DependenciesContainer dependenciesContainer;
    private DependenciesHelper dependenciesHelper;

    /**
     * Creates new helper object and initializes it.
     * @param dependenciesContainer Container of parsed dependencies
     * @param dependenciesHelper XML context helper object
     */
    public AnnotationSupportHelper(DependenciesContainer dependenciesContainer, DependenciesHelper dependenciesHelper) {
        this.dependenciesContainer = dependenciesContainer;
        this.dependenciesHelper = dependenciesHelper;
    }

    /**
     * Checks if class is present as annotation-based definition of an instance
     * @param candidate Class to check
     * @return True if defined as instance
     */
    public boolean isClassAnInstance(Class candidate) {
        return candidate.isAnnotationPresent(Instance.class);
    }

    /**
     * Scans for instances in package and returns data from annotations
     * @param context Current context
     * @return Dependencies and aliases found in scanning process
     */
    public ScanResults scanForInstances(Context context) {
        ScanResults scanResults = new ScanResults();
        Set<Class> instancesFound = null;

        try {
            // Only classes under the application's own package name are scanned.
            instancesFound = new AnnotationInPackageScanner(context, context.getPackageName(), Instance.class).scan();
        } catch (ReflectionException e) {
            // A failed scan is logged and yields empty results instead of an exception, so the
            // context continues without annotation-driven instances.
            Log.e(TAG, "Instances class scanning failed");
            return scanResults;
        }

        List<Dependency> dependencies = scanResults.dependencies;
        Map<String, String> aliases = scanResults.aliases;

        for (Class instanceClass : instancesFound)
            collectInstanceData(instanceClass, dependencies, aliases);

        return scanResults;
    }

    /**
     * Parses instance class into dependency
     * @param instance Instance class to parse
     * @param dependencies List of dependencies to save dependency to
     * @param aliases Map of aliases defined for the class
     */
    public void collectInstanceData(Class instance, List<Dependency> dependencies, Map<String, String> aliases) {
        // The class must carry @Instance; otherwise getAnnotation returns null and the name lookup
        // below throws NullPointerException.
        Instance instanceAnnotation = (Instance) instance.getAnnotation(Instance.class);

        InstanceDependency dependency = new InstanceDependency(dependenciesContainer, dependenciesHelper);
        dependency.setClass(instance);

        // The name attribute takes precedence over value. When both are empty, no name is set here
        // and the dependency keeps whatever name it already has.
        if (StringUtils.isNotEmpty(instanceAnnotation.name())) {
            dependency.setName(instanceAnnotation.name());
        } else if (StringUtils.isNotEmpty(instanceAnnotation.value())) {
            dependency.setName(instanceAnnotation.value());
        }

        if (StringUtils.isNotEmpty(instanceAnnotation.parent())) {
            dependency.setParent(instanceAnnotation.parent());
        }

        // An alias maps the alias string to the dependency name. It is read after naming, so it
        // points at the resolved name. When two classes share an alias, the one stored last in the
        // HashMap wins.
        if (instance.isAnnotationPresent(Alias.class)) {
            Alias alias = (Alias) instance.getAnnotation(Alias.class);

            if (StringUtils.isNotEmpty(alias.value())) {
                aliases.put(alias.value(), dependency.getName());
            }
        }

        if (instance.isAnnotationPresent(Scope.class)) {
            Scope scope = (Scope) instance.getAnnotation(Scope.class);
            dependency.setScope(scope.value());
        }

        // Marks the dependency as coming from annotations rather than XML.
        dependency.setAnnotationDriven(true);
        dependencies.add(dependency);
    }

    /**
     * Container for instances scanning results
     */
    public class ScanResults {
        public List<Dependency> dependencies = new ArrayList<>();
        public Map<String, String> aliases = new HashMap<>();
    }
}
