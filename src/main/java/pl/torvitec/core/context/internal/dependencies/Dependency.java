package pl.torvitec.core.context.internal.dependencies;

import org.w3c.dom.Element;

/**
 * Interface of object builders.
 * It is able to build object instances from (XML) definitions
 * and from annotations.
 * <br/>
 * Interface distinguishes object scopes, like:
 * <ul>
 * <li>{@link Scope#SINGLETON} - object is created once and always the same instance will be returned</li>
 * <li>{@link Scope#PROTOTYPE} - object is created every time and always new instance will be returned</li>
 * </ul>
 * Implementing class should provide mechanism for post-creation initialization by calling
 * {@link #postCreate(String, Object)} method. This method allows context to call all methods
 * for every scope of objects.
 * <br/>
 * Implementing class should allow to create objects with all kinds of dependencies, like:
 * <ul>
 * <li>constructor</li>
 * <li>method</li>
 * <li>field</li>
 * </ul>
 * Information about dependencies should be collected from postCreate() method with helping of
 * annotations.
 * <br/>
 * There can be used one of two modes to prepare object:
 * <ul>
 * <li>by definition, which is DOM Element</li>
 * <li>by annotations, this mode can be tracked by flag {@link #isAnnotationDriven()}</li>
 * </ul>
 *
 * @see DependenciesContainer
 */
public interface Dependency {
    String getDependencyTypeName();

    Class getInstanceClass();

    /**
     * Reads name, scope and kind-specific settings from an XML element.
     */
    void setup(Element definition);

    String getName();

    Scope getScope();

    /**
     * instanceName is passed on to name nested instances, as in "name[0]".
     */
    Object createInstance(String instanceName);

    void postCreate(String instanceName, Object instance);

    boolean isAnnotationDriven();

    /**
     * AbstractDependency reports SINGLETON when no scope was set.
     */
    enum Scope {
        SINGLETON,
        PROTOTYPE,
        ABSTRACT
    }

    /**
     * Used by collection definitions. APPEND adds items to an earlier same-named definition, and
     * REMOVE drops the items that are equal.
     */
    enum Mode {
        REPLACE,
        APPEND,
        REMOVE
    }
}
