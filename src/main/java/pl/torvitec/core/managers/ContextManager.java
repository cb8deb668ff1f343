package pl.torvitec.core.managers;

import android.content.Context;
import android.support.annotation.RawRes;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.context.ContextConfiguration;
import pl.torvitec.core.exceptions.TorvitecContextException;

public interface ContextManager {
	/**
	 * When true, getInstance(Class) may register a definition found by annotation scanning for a
	 * class with no definition.
	 */
	public static final String CONFIG_AUTO_SCAN_INSTANCES = "instances.scan.annotations";
	
	/**
	 * Gets instance from context
	 * @param name Instance name (identifier)
	 * @return Instance of class for provided name
	 */
	Object getInstance(String name) throws TorvitecContextException;
	
	/**
	 * Gets instance from context
	 * @param clazz Component class
	 * @param <T> Instance class type
	 * @return Instance of class for provided name
	 */
	<T> T getInstance(Class<T> clazz) throws TorvitecContextException;
	
	/**
	 * Builds instances based on metadata configuration
	 */
	void buildInstances() throws TorvitecContextException;

    /**
     * Replaces any instance already registered under the same name.
     */
    void registerInstance(String name, Object instance);

    /**
     * Returns true only if an instance was registered under the name.
     */
    boolean unregisterInstance(String name);
    
    /**
     * Parses and loads dependencies definitions from raw resource
     * @param resourceId Dependencies definition resource id
     * @return Instance of itself to keep fluent interface
     */
    ContextManager useDependencies(@RawRes int resourceId) throws TorvitecContextException;

    /**
     * Asset path relative to the application assets; each path is loaded at most once.
     */
    ContextManager useDependencies(String asset) throws TorvitecContextException;

    /**
     * Parses and loads dependencies definitions from configuration objects
     * @param configuration Configuration that defines dependencies
     * @return Instance of itself to keep fluent interface
     */
    ContextManager useDependencies(ContextConfiguration configuration) throws TorvitecContextException;

    /**
     * Forces to scan for annotation based instances
     * @return Instance of itself to keep fluent interface
     */
    ContextManager scanForInstances() throws TorvitecContextException;

    /**
     * Rebuilds current instances
     * @return Instance of itself to keep fluent interface
     */
    ContextManager rebuildInstances();
    
    /**
     * Cleans current bean definitions
     * @return Instance of itself to keep fluent interface
     */
    ContextManager cleanDependencies();
    
	/**
	 * Injects dependencies for {@link Inject} annotations
	 * @param instance Instance that requires injection
	 * @param topClass Class that stops deep inspection
	 */
    void injectDependencies(Object instance, Class topClass);

    /**
     * Injects dependencies for {@link Inject} annotations
     * @param instance Instance that requires injection
     */
    void injectDependencies(Object instance);

    /**
     * @return Application context
     */
    Context getApplicationContext();

    /**
     * @return Configuration
     */
    Configuration getConfiguration();
}
