package pl.torvitec.core.context.internal.enhancers;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.enhancers.Enhancer;

/**
 * Base class for context xml parsers (enhancers)
 *
 */
public abstract class ContextEnhancer implements Enhancer<Collection<Dependency>, Document> {

    /**
     * Both fields stay null until setup is called, and subclasses pass them into every dependency
     * they create, so enhancing before setup builds dependencies with a null container and helper.
     */
    protected DependenciesContainer dependenciesContainer;
    protected DependenciesHelper dependenciesHelper;

    /**
     * Sets up parser with container and helper instances. This method needs to be called first, before
     * {@link #enhance(Document)}.
     *
     * @param dependenciesContainer Container to add found dependencies to
     * @param dependenciesHelper Helper class for context parser
     */
    public void setup(DependenciesContainer dependenciesContainer, DependenciesHelper dependenciesHelper) {
        this.dependenciesContainer = dependenciesContainer;
        this.dependenciesHelper = dependenciesHelper;
    }

    @Override
    public Collection<Dependency> enhance(Document source) {
        // Document.getElementsByTagName searches the whole tree in document order, so matching
        // elements nested inside other elements are returned here as well.
        return parseDependencies(source.getElementsByTagName(getDefaultTagName()));
    }

    /**
     * Extracts all child elements to enhancer-specific dependencies. This could be used to create
     * dependencies out of instance elements.
     *
     * @param element Element to search internal element in
     * @return Parsed dependencies
     */
    public Collection<Dependency> enhanceInstance(Element element) {
        // Only descendants of the given element are searched; the element itself is never matched,
        // even when its tag name matches.
        return parseDependencies(element.getElementsByTagName(getDefaultTagName()));
    }

    /**
     * Parses node list as enhancer-specific dependencies
     *
     * @param nodeList List of found nodes
     * @return Parsed dependencies
     */
    @NonNull
    protected Collection<Dependency> parseDependencies(NodeList nodeList) {
        List<Dependency> dependencies = new ArrayList<>();

        // An empty node list gives an empty collection, never null.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            // Nodes that are not elements are skipped, so the result can be shorter than the node
            // list.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                dependencies.add(parseElement((Element) node));
            }
        }

        return dependencies;
    }

    /**
     * Parses element into enhancer-specific dependency.
     *
     * @param element Element to parse
     * @return Parsed dependency
     */
    protected abstract Dependency parseElement(Element element);

    /**
     * Provides one default xml element to search for by this enhancer.
     *
     * @return Default tag name
     */
    protected abstract String getDefaultTagName();

}
