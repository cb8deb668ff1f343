/*
 * ContextException subtype; its constructors take a message, a message plus cause, or a cause and
 * forward them upward.
 */
package pl.torvitec.core.context.exceptions;

public class InstanceInjectionException extends ContextException {

	public InstanceInjectionException(String detailMessage) {
		super(detailMessage);
	}

	public InstanceInjectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public InstanceInjectionException(Throwable cause) {
		super(cause);
	}

}
