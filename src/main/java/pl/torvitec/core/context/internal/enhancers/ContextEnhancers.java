package pl.torvitec.core.context.internal.enhancers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.enhancers.impl.InstancesContextEnhancer;
import pl.torvitec.core.context.internal.enhancers.impl.ListsContextEnhancer;
import pl.torvitec.core.context.internal.enhancers.impl.MapsContextEnhancer;
import pl.torvitec.core.context.internal.enhancers.impl.SetsContextEnhancer;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;

/**
 * Defines list of enhancers used by context parser.
 */
public final class ContextEnhancers {

    /**
     * Eagerly created singleton, so every caller shares one enhancer set; a later init replaces
     * the container and helper for all of them.
     */
    private static final ContextEnhancers ourInstance = new ContextEnhancers();
    private Set<ContextEnhancer> enhancers;
    private DependenciesContainer dependenciesContainer;
    private DependenciesHelper dependenciesHelper;

    /**
     * Returns singleton instance of enhancers manager
     * @return Singleton of enhancers manager
     */
    public static ContextEnhancers getInstance() {
        return ourInstance;
    }

    private ContextEnhancers() {
        // LinkedHashSet keeps insertion order, so enhancers always run instances, lists, sets,
        // maps, then user-added ones in the order they were added. An enhancer equal to one
        // already present is not added again.
        enhancers = new LinkedHashSet<>();
        enhancers.add(new InstancesContextEnhancer());
        enhancers.add(new ListsContextEnhancer());
        enhancers.add(new SetsContextEnhancer());
        enhancers.add(new MapsContextEnhancer());
    }

    /**
     * Applies all enhancers to XML document
     * @param document XML document to parse
     * @return List of parsed dependencies
     */
    public Collection<Dependency> enhance(Document document) {
        List<Dependency> dependencies = new ArrayList<>();

        // Results are concatenated in enhancer order, so all instance dependencies come before
        // list, set and map dependencies.
        for (ContextEnhancer enhancer : enhancers) {
            dependencies.addAll(enhancer.enhance(document));
        }

        return dependencies;
    }

    /**
     * Applies all enhancers to single instance element.
     * @param element Element to apply enhancers on
     * @return List of parsed dependencies
     */
    public Collection<Dependency> enhanceInstance(Element element) {
        List<Dependency> dependencies = new ArrayList<>();

        for (ContextEnhancer enhancer : enhancers) {
            dependencies.addAll(enhancer.enhanceInstance(element));
        }

        return dependencies;
    }

    /**
     * Initializes enhancers with container instance used for holding parsed dependencies and helper instance
     *
     * @param dependenciesContainer Container of parsed dependencies
     * @param dependenciesHelper Instance of dependencies helper
     */
    public void init(DependenciesContainer dependenciesContainer, DependenciesHelper dependenciesHelper) {
        // Kept so that enhancers added after init can be set up with the same objects.
        this.dependenciesContainer = dependenciesContainer;
        this.dependenciesHelper = dependenciesHelper;

        // Every registered enhancer is set up here, including ones added before init.
        for (ContextEnhancer enhancer : enhancers) {
            enhancer.setup(dependenciesContainer, dependenciesHelper);
        }
    }

    /**
     * Adds user defined enhancer to available enhancers on the runtime. If
     * {@link #init(pl.torvitec.core.context.internal.dependencies.DependenciesContainer, pl.torvitec.core.context.internal.helpers.DependenciesHelper)}
     * was already called, the new enhancer is set up with the same container and helper.
     *
     * @param enhancer New enhancer to use
     */
    public void addEnhancer(ContextEnhancer enhancer) {
        // Before init, the enhancer is stored unconfigured and is only set up when init later
        // loops over all enhancers.
        if (dependenciesContainer != null && dependenciesHelper != null) {
            enhancer.setup(dependenciesContainer, dependenciesHelper);
        }

        enhancers.add(enhancer);
    }

}
