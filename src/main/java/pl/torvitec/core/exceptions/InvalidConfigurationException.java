/*
 * Runtime exception for configuration that cannot be used, built from a message, a cause, or both.
 */
package pl.torvitec.core.exceptions;

public class InvalidConfigurationException extends TorvitecRuntimeException {
	public InvalidConfigurationException(String msg) {
		super(msg);
	}
	
	public InvalidConfigurationException(String msg, Throwable t) {
		super(msg, t);
	}
	
	public InvalidConfigurationException(Throwable t) {
		super(t);
	}
}
