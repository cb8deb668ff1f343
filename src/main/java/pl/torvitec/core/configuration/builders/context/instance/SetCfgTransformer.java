/*
 * Converts a SetCfg into a SetDependency, following the same steps as the list transformer but
 * producing a set-typed dependency.
 */
package pl.torvitec.core.configuration.builders.context.instance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.torvitec.core.configuration.builders.context.ContextConfigTransformer;
import pl.torvitec.core.context.internal.dependencies.Attribute;
import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.SetDependency;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.utils.StringUtils;

public class SetCfgTransformer implements ContextConfigTransformer, Serializable {

    private SetConfig.SetCfg setCfg;

    public SetCfgTransformer(SetConfig.SetCfg setCfg) {
        this.setCfg = setCfg;
    }

    @Override
    public Dependency buildDependency(DependenciesContainer sourceContainer, DependenciesHelper helper) {
        SetDependency d = new SetDependency(sourceContainer, helper);
        d.setAnnotationDriven(true);
        d.setName(setCfg.name);
        // String is the element type when no itemType was recorded, for example for of("a") or an
        // empty numeric ofValues.
        d.setCollectionType(setCfg.aClass != null ? setCfg.aClass : String.class);
        d.setScope(setCfg.scope);
        // mode is null unless set through addTo, removeFrom or inMode.
        d.setMode(setCfg.mode);
        // Each configured string becomes one Attribute in order, as a reference when references is
        // true and as a literal value otherwise; duplicates are passed through here unchanged.
        List<Attribute> items = new ArrayList<>(setCfg.elements.size());
        for(String item : setCfg.elements) {
            Attribute a = new Attribute();
            if (setCfg.references) {
                a.setReference(item);
            } else {
                a.setValue(item);
            }
            items.add(a);
        }
        d.setItems(items);
        // The alias targets the name read back after setName.
        if (StringUtils.isNotEmpty(setCfg.alias)) {
            sourceContainer.addAlias(setCfg.alias, d.getName());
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
