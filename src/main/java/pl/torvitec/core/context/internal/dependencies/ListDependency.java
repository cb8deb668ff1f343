/*
 * Provides CollectionDependency with a new, empty ArrayList to fill, reports List as its type, and
 * answers checkInstance true only for other list definitions.
 */
package pl.torvitec.core.context.internal.dependencies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.torvitec.core.context.internal.helpers.DependenciesHelper;

/**
 * List object definition
 */
public class ListDependency extends CollectionDependency {
    public ListDependency(DependenciesContainer dependencies, DependenciesHelper dependenciesHelper) {
        super(dependencies, dependenciesHelper);
    }

    @Override
    protected Collection createInstance() {
        // A fresh ArrayList is returned on each call, so created instances never share storage.
        return new ArrayList();
    }

    @Override
    protected boolean checkInstance(Dependency d) {
        return d instanceof ListDependency;
    }

    @Override
    public Class getInstanceClass() {
        return List.class;
    }

    @Override
    public String getDependencyTypeName() {
        return "list";
    }
}
