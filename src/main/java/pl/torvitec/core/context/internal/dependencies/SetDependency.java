/*
 * Provides CollectionDependency with a new, empty HashSet to fill, reports Set as its type, and
 * answers checkInstance true only for other set definitions.
 */
package pl.torvitec.core.context.internal.dependencies;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import pl.torvitec.core.context.internal.helpers.DependenciesHelper;

/**
 * Set object definition
 */
public class SetDependency extends CollectionDependency {
    public SetDependency(DependenciesContainer dependencies, DependenciesHelper dependenciesHelper) {
        super(dependencies, dependenciesHelper);
    }

    @Override
    protected Collection createInstance() {
        // A HashSet keeps no order, and elements that are equal collapse into one.
        return new HashSet();
    }

    @Override
    protected boolean checkInstance(Dependency d) {
        return d instanceof SetDependency;
    }

    @Override
    public Class getInstanceClass() {
        return Set.class;
    }

    @Override
    public String getDependencyTypeName() {
        return "set";
    }
}
