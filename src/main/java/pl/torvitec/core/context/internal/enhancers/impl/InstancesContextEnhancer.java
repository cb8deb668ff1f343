/*
 * Turns each instance element found by the base enhancer into an InstanceDependency, which then
 * configures itself from that element.
 */
package pl.torvitec.core.context.internal.enhancers.impl;

import org.w3c.dom.Element;

import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.InstanceDependency;
import pl.torvitec.core.context.internal.enhancers.ContextEnhancer;

/**
 * Parses XML elements into instance dependencies
 */
public class InstancesContextEnhancer extends ContextEnhancer {

    @Override
    protected Dependency parseElement(Element element) {
        // The container and helper come from setup, so setup must run before enhance, or the
        // dependency gets null for both.
        Dependency dependency = new InstanceDependency(dependenciesContainer, dependenciesHelper);
        dependency.setup(element);

        return dependency;
    }

    @Override
    protected String getDefaultTagName() {
        return "instance";
    }

}
