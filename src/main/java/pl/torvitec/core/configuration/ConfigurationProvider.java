package pl.torvitec.core.configuration;

/**
 * Implementation of that interface represents one layer in {@link ConfigurationManager#getConfiguration()}.
 * The returned Configuration instance delivers description mode, priority and information about updates to other layers
 * during runtime if needed.
 * 
 * @see Configuration
 * @see ConfigurationManager
 * 
 * @see ConfigurationProvider.Mode
 */
public interface ConfigurationProvider extends Comparable<ConfigurationProvider> {
	
	public static enum Mode {
		
		READ_ONLY,
		
		READ_WRITE,
		
		WRITE_ONLY
	}

	/**
	 * Mode describes the way that returned {@link Configuration} instance will be used by {@link ConfigurationManager}
	 */
	default Mode getMode() {
		// Every provider is READ_WRITE unless it overrides this, so a layer that must not be
		// written has to say so.
		return Mode.READ_WRITE;
	}
	
	/**
	 * Orders providers by their priority
	 */
	@Override
	default int compareTo(ConfigurationProvider other) {
		// Lower priority sorts first. Priorities must differ by less than the int range, or the
		// subtraction wraps: MAX_VALUE compared with -1 gives a negative result and reverses the
		// order.
		return getPriority() - other.getPriority();
	}
	
	/**
	 * This object represents values that this layer holds
	 */
	Configuration getConfiguration();
	
	/**
	 * Priority describes in what order providers should be considered while multiple keys are defined, the following example explains situation 
	 * where two layers have been registered:
	 * <ul>
	 * 	<li>XML - priority lower than Local and this provider layer holds key1 with 'xml' value</li>
	 *  <li>Local - priority higher than XML and this provider layer holds key1 with 'local' value</li>
	 *  <li>When {@link ConfigurationManager#getConfiguration()} is called for key1 it will return present 'local' value as that holds higher priority</li>
	 * </ul>
	 */
	int getPriority();
	
	/**
	 * Tells whether updates made in this layer should be propagated to the observers of {@link ConfigurationManager}.
	 */
	default boolean shouldPropagateUpdates() {
		// Updates propagate by default; override this to keep a layer's changes from the manager's
		// observers.
		return true;
	}
}
