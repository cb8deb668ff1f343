/*
 * Registers the application's own lifecycle callbacks for an extension that carries
 * ApplicationLifecycleCallbacks. It registers the extension itself when it implements
 * TorvitecApplication.ApplicationLifecycleCallbacks, and then one resolved instance for each class
 * listed in the annotation. If a listed class has no existing instance, it is added to the context
 * builder under an applicationCallbacks_ name and fetched by that name.
 */
package pl.torvitec.core.internal.annotations.handlers;

import pl.torvitec.core.annotations.ApplicationLifecycleCallbacks;
import pl.torvitec.core.annotations.DisableLifecycleCallbacks;
import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.ReflectionUtils;

/**
 * Does the same as the activity handler, but for TorvitecApplication lifecycle callbacks.
 */
public class ApplicationLifecycleCallbacksHandler implements ExtensionAnnotation.Handler<ApplicationLifecycleCallbacks> {
	private Boolean enable;

	@Override
	public void handle(ApplicationLifecycleCallbacks annotation, Extension extension, ContextBuilder contextBuilder, TorvitecApplication torvitecApplication) {
		// Despite its name, areActivityCallbacksEnabled here reads the applicationCallbacks flag
		// of DisableLifecycleCallbacks, so this switch is independent of the activity handler's
		// switch.
		if (!areActivityCallbacksEnabled(torvitecApplication)) {
			return;
		}

		if (extension instanceof TorvitecApplication.ApplicationLifecycleCallbacks) {
			torvitecApplication.registerApplicationLifecycleCallbacks((TorvitecApplication.ApplicationLifecycleCallbacks) extension);
		}

		TorvitecApplication.ApplicationLifecycleCallbacks callbacks;

		for (Class<?> clazz : annotation.value()) {
			try {
				// If the instance found does not implement ApplicationLifecycleCallbacks, this
				// cast throws ClassCastException, and nothing further from the annotation is
				// registered.
				callbacks = (TorvitecApplication.ApplicationLifecycleCallbacks) torvitecApplication.getInstance(clazz);
			} catch (InstanceNotFoundException e) {
				String beanName = "applicationCallbacks_" + ReflectionUtils.camelCase(clazz.getSimpleName());
				contextBuilder.addInstance(beanName, clazz);
				callbacks = (TorvitecApplication.ApplicationLifecycleCallbacks) torvitecApplication.getInstance(beanName);
			}

			torvitecApplication.registerApplicationLifecycleCallbacks(callbacks);
		}
	}

	protected boolean areActivityCallbacksEnabled(TorvitecApplication torvitecApplication) {
		if (enable == null) {
			DisableLifecycleCallbacks annotation = torvitecApplication.getClass().getAnnotation(DisableLifecycleCallbacks.class);
			// Callbacks stay enabled when the application class has no DisableLifecycleCallbacks,
			// or when its applicationCallbacks element is false.
			enable = annotation == null || !annotation.applicationCallbacks();
		}

		return enable;
	}
}
