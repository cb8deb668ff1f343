package pl.torvitec.core.context;

import pl.torvitec.core.context.exceptions.InstanceNotFoundException;

/**
 * Resolves context instances either by type or by instance id.
 */
public interface InstanceFactory {

	/**
	 * Create clone (new instance with the same values as provided instance) of object <b>instanceId</b> has been defined for
	 * 
	 * @param instanceId - id of the instance to clone
	 * @throws InstanceNotFoundException - no instance has been defined for <b>instanceId</b>
	 */
	public <T> T getClonedInstance(String instanceId) throws InstanceNotFoundException;

	/**
	 * Returns instance of the given type.
	 * 
	 * @throws InstanceNotFoundException - if no matching instance is found
	 */
	<T> T getInstance(Class<T> type) throws InstanceNotFoundException;

	/**
	 * @throws InstanceNotFoundException - if no matching instance is found
	 */
	<T> T getInstance(String instanceId) throws InstanceNotFoundException;
	
	/**
	 * @throws InstanceNotFoundException - no instances like <b>type</b> has been defined
	 */
	<T> String getInstanceId(Class<T> type) throws InstanceNotFoundException;

	/**
	 * Injects dependencies into the given, already constructed object.
	 */
	void injectDependencies(Object instance);
}
