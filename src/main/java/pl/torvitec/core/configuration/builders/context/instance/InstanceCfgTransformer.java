/*
 * Turns a class-based InstanceCfg into an InstanceDependency for the container to build, copying
 * name, class, parent and scope.
 */
package pl.torvitec.core.configuration.builders.context.instance;

import java.io.Serializable;

import pl.torvitec.core.configuration.builders.context.ContextConfigTransformer;
import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.InstanceDependency;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.utils.StringUtils;

public class InstanceCfgTransformer implements ContextConfigTransformer, Serializable {

    private InstanceConfig.InstanceCfg instanceCfg;

    public InstanceCfgTransformer(InstanceConfig.InstanceCfg instanceCfg) {
        this.instanceCfg = instanceCfg;
    }

    @Override
    public Dependency buildDependency(DependenciesContainer sourceContainer, DependenciesHelper helper) {
        // Marked annotation driven and filled from the config as is; name, parent and scope stay
        // null when the matching fluent method was not called.
        InstanceDependency d = new InstanceDependency(sourceContainer, helper);
        d.setAnnotationDriven(true);
        d.setName(instanceCfg.name);
        d.setClass(instanceCfg.aClass);
        d.setParent(instanceCfg.parent);
        d.setScope(instanceCfg.scope);
        // The alias is read back from d.getName() after setName, so it targets the name the
        // dependency reports; each call of this method registers it again.
        if (StringUtils.isNotEmpty(instanceCfg.alias)) {
            sourceContainer.addAlias(instanceCfg.alias, d.getName());
        }
        return d;
    }

    @Override
    public void enrichContext(DependenciesContainer sourceContainer) {

    }

    @Override
    public boolean isBuildeable() {
        return true;
    }
}
