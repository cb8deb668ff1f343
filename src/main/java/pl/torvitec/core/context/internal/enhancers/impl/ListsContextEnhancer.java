/*
 * Turns each list element found by the base enhancer into a ListDependency built with the
 * container and helper stored by setup.
 */
package pl.torvitec.core.context.internal.enhancers.impl;

import org.w3c.dom.Element;

import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.ListDependency;
import pl.torvitec.core.context.internal.enhancers.ContextEnhancer;

/**
 * Parses XML elements into list dependencies
 */
public class ListsContextEnhancer extends ContextEnhancer {

    @Override
    protected Dependency parseElement(Element element) {
        Dependency dependency = new ListDependency(dependenciesContainer, dependenciesHelper);
        dependency.setup(element);

        return dependency;
    }

    @Override
    protected String getDefaultTagName() {
        // Matched by getElementsByTagName, so list elements at any depth below the search root are
        // found.
        return "list";
    }

}
