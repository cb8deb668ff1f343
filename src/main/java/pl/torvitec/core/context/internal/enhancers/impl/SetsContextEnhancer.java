/*
 * Turns each set element found by the base enhancer into a SetDependency; ContextEnhancers runs it
 * third, after instances and lists.
 */
package pl.torvitec.core.context.internal.enhancers.impl;

import org.w3c.dom.Element;

import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.SetDependency;
import pl.torvitec.core.context.internal.enhancers.ContextEnhancer;

/**
 * Parses XML elements into set dependencies
 */
public class SetsContextEnhancer extends ContextEnhancer {

    @Override
    protected Dependency parseElement(Element element) {
        Dependency dependency = new SetDependency(dependenciesContainer, dependenciesHelper);
        dependency.setup(element);

        return dependency;
    }

    @Override
    protected String getDefaultTagName() {
        // The DOM matches XML tag names case-sensitively, so only lowercase set elements are
        // parsed.
        return "set";
    }

}
