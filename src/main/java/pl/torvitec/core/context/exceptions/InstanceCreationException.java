/*
 * ContextException subtype; each of its three constructors forwards its arguments unchanged to the
 * matching superclass constructor.
 */
package pl.torvitec.core.context.exceptions;

public class InstanceCreationException extends ContextException {

	public InstanceCreationException(String detailMessage) {
		super(detailMessage);
	}

	public InstanceCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public InstanceCreationException(Throwable cause) {
		super(cause);
	}

}
