/*
 * Converts a ListCfg into a ListDependency whose items are Attribute objects built from the
 * configured strings.
 */
package pl.torvitec.core.configuration.builders.context.instance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.torvitec.core.configuration.builders.context.ContextConfigTransformer;
import pl.torvitec.core.context.internal.dependencies.Attribute;
import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.ListDependency;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.utils.StringUtils;

public class ListCfgTransformer implements ContextConfigTransformer, Serializable {

    private ListConfig.ListCfg listCfg;

    public ListCfgTransformer(ListConfig.ListCfg listCfg) {
        this.listCfg = listCfg;
    }

    @Override
    public Dependency buildDependency(DependenciesContainer sourceContainer, DependenciesHelper helper) {
        ListDependency d = new ListDependency(sourceContainer, helper);
        d.setAnnotationDriven(true);
        d.setName(listCfg.name);
        // Without an itemType the elements are typed as String; for example ofValues(1, 2) records
        // Integer, while of("a") leaves it null and String is used.
        d.setCollectionType(listCfg.aClass != null ? listCfg.aClass : String.class);
        d.setScope(listCfg.scope);
        // mode stays null unless addTo, removeFrom or inMode was called.
        d.setMode(listCfg.mode);
        List<Attribute> items = new ArrayList<>(listCfg.elements.size());
        // Each string becomes one Attribute, in order: with references true, as from of("a", "b"),
        // it names another dependency; otherwise it is stored as a literal value.
        for(String item : listCfg.elements) {
            Attribute a = new Attribute();
            if (listCfg.references) {
                a.setReference(item);
            } else {
                a.setValue(item);
            }
            items.add(a);
        }
        d.setItems(items);
        // Alias registration follows setName so it uses the list's reported name.
        if (StringUtils.isNotEmpty(listCfg.alias)) {
            sourceContainer.addAlias(listCfg.alias, d.getName());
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
