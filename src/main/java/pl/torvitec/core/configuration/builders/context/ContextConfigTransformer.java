/*
 * Serializable contract turning one registered config into context content: buildable ones return
 * a Dependency from buildDependency, others act directly on the container through enrichContext.
 */
package pl.torvitec.core.configuration.builders.context;

import java.io.Serializable;

import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;

public interface ContextConfigTransformer extends Serializable {

    boolean isBuildeable();
    Dependency buildDependency(DependenciesContainer sourceContainer, DependenciesHelper helper);
    void enrichContext(DependenciesContainer sourceContainer);
}
