/*
 * Holds the name and scope that every dependency builder shares, together with the container and
 * helper they use. setup reads both from the definition element's "scope" and "name" attributes,
 * and the setters allow the same values to be set directly. The getters fill in defaults when
 * nothing was set.
 */
package pl.torvitec.core.context.internal.dependencies;

import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

import org.w3c.dom.Element;

import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.utils.StringUtils;

/**
 * Abstract implementation of Dependency interface.
 * Implements basic functionality of building dependency instance
 * Every dependency builder should extend this class
 *
 * @see Dependency
 * @see DependenciesContainer
 */
abstract class AbstractDependency implements Dependency {
    protected String name;
    protected Scope scope;
    protected boolean annotationDriven;
    protected DependenciesContainer dependenciesContainer;
    protected DependenciesHelper dependenciesHelper;

    AbstractDependency(DependenciesContainer dependenciesContainer,
            DependenciesHelper dependenciesHelper) {
        this.dependenciesContainer = dependenciesContainer;
        this.dependenciesHelper = dependenciesHelper;
    }

    @Override
    public boolean isAnnotationDriven() {
        return annotationDriven;
    }

    public void setAnnotationDriven(boolean annotationDriven) {
        this.annotationDriven = annotationDriven;
    }

    /**
     * Prepares dependency instance
     *
     * @param definition definition element, corresponding to dependency
     */
    public void setup(Element definition) {
        String scopeStr = definition.getAttribute("scope");
        if (!TextUtils.isEmpty(scopeStr)) {
            // The English locale keeps upper-casing independent of the device locale, so
            // "prototype" becomes PROTOTYPE. Scope.valueOf throws for any name that is not one of
            // the enum constants.
            scope = Scope.valueOf(scopeStr.toUpperCase(Locale.ENGLISH));
        }
        // DOM getAttribute returns an empty string when the attribute is absent, and getName
        // treats that as unnamed.
        name = definition.getAttribute("name");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    @Override
    public String getName() {
        // An unnamed dependency gets a new random UUID on every call, so two calls return
        // different names.
        return StringUtils.isNotEmpty(name) ? name : UUID.randomUUID().toString();
    }

    @Override
    public Scope getScope() {
        // A scope that was never set, from a definition or setScope, counts as SINGLETON.
        return scope != null ? scope : Scope.SINGLETON;
    }
}
