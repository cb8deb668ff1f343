package pl.torvitec.core.context.internal.dependencies;

/**
 * Interface for internal container, which holds special
 * Dependency instances. They are used to create or find required object
 * instances by name (as POJO) of it's type.
 *
 * @see Dependency
 */
public interface DependenciesContainer {

    void registerInstance(String name, Object instance);

    /**
     * CollectionDependency resolves "ref" items through this method by instance name.
     */
    Object getInstance(String instanceName);

    boolean containsInstance(String instanceName);

    /**
     * Tells whether a definition is registered under the name. Collection definitions use it to
     * find an earlier one to append to or remove from.
     */
    boolean containsDependency(String name);

    Dependency getDependency(String name);

    void addAlias(String instanceName, String alias);

    boolean containsAlias(String alias);

    String getInstanceNameForAlias(String alias);

    void injectDependencies(Object instance);

    void injectDependencies(Object instance, Class instanceClass);

}
