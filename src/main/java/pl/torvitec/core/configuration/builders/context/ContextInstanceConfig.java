package pl.torvitec.core.configuration.builders.context;

/**
 * Context instance configuration marker.
 */
public interface ContextInstanceConfig {}
