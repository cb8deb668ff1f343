/*
 * ContextException subtype thrown by InstanceFactory lookups, with message, message-and-cause and
 * cause-only constructors.
 */
package pl.torvitec.core.context.exceptions;

public class InstanceNotFoundException extends ContextException {

	public InstanceNotFoundException(String detailMessage) {
		super(detailMessage);
	}
	
	public InstanceNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public InstanceNotFoundException(Throwable throwable) {
		super(throwable);
	}
}
