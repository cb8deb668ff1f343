/*
 * Turns each map element found by the base enhancer into a MapDependency, then lets that
 * dependency read its own data from the element.
 */
package pl.torvitec.core.context.internal.enhancers.impl;

import org.w3c.dom.Element;

import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.MapDependency;
import pl.torvitec.core.context.internal.enhancers.ContextEnhancer;

/**
 * Parses XML elements into map dependencies
 */
public class MapsContextEnhancer extends ContextEnhancer {

    @Override
    protected Dependency parseElement(Element element) {
        Dependency dependency = new MapDependency(dependenciesContainer, dependenciesHelper);
        // Parsing the element's content is left to the dependency's setup.
        dependency.setup(element);

        return dependency;
    }

    @Override
    protected String getDefaultTagName() {
        return "map";
    }

}
