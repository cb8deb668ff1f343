/*
 * Places an already created object straight into the container instead of describing one to build.
 */
package pl.torvitec.core.configuration.builders.context.instance;

import java.io.Serializable;
import java.util.UUID;

import pl.torvitec.core.configuration.builders.context.ContextConfigTransformer;
import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.utils.StringUtils;

public class ExplicitCfgTransformer implements ContextConfigTransformer, Serializable {

    private InstanceConfig.ExplicitCfg explicitCfg;

    public ExplicitCfgTransformer(InstanceConfig.ExplicitCfg explicitCfg) {
        this.explicitCfg = explicitCfg;
    }

    /**
     * Returns null; this transformer reports itself not buildable and does its work in
     * enrichContext.
     */
    @Override
    public Dependency buildDependency(DependenciesContainer sourceContainer, DependenciesHelper helper) {
        return null;
    }

    @Override
    public void enrichContext(DependenciesContainer sourceContainer) {
        // When StringUtils reports the name empty, a random UUID string is used, giving each
        // unnamed object its own key.
        String name = explicitCfg.name;
        if (StringUtils.isEmpty(name)) {
            name = UUID.randomUUID().toString();
        }
        sourceContainer.registerInstance(name, explicitCfg.instance);
        // The alias is added after registration and points at the final name, including a
        // generated one.
        if (StringUtils.isNotEmpty(explicitCfg.alias)) {
            sourceContainer.addAlias(explicitCfg.alias, name);
        }
    }

    @Override
    public boolean isBuildeable() {
        return false;
    }
}
