/*
 * Registers Android activity lifecycle callbacks for an extension that carries
 * ActivityLifecycleCallbacks. The extension itself is registered when it implements the interface,
 * and then one object is registered for each class listed in the annotation. Each listed class is
 * first looked up among the application's instances. If it is not found, it is added to the
 * context builder under a derived name and fetched again by that name.
 */
package pl.torvitec.core.internal.annotations.handlers;

import android.app.Application;

import pl.torvitec.core.annotations.ActivityLifecycleCallbacks;
import pl.torvitec.core.annotations.DisableLifecycleCallbacks;
import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.ReflectionUtils;

public class ActivityLifecycleCallbacksHandler implements ExtensionAnnotation.Handler<ActivityLifecycleCallbacks> {
	private Boolean enable;

	@Override
	public void handle(ActivityLifecycleCallbacks annotation, Extension extension,
					   ContextBuilder contextBuilder, TorvitecApplication torvitecApplication) {
		if (!areActivityCallbacksEnabled(torvitecApplication)) {
			return;
		}

		if (extension instanceof Application.ActivityLifecycleCallbacks) {
			torvitecApplication.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) extension);
		}

		Application.ActivityLifecycleCallbacks callbacks;

		for (Class<?> clazz : annotation.value()) {
			try {
				callbacks = (Application.ActivityLifecycleCallbacks) torvitecApplication.getInstance(clazz);
			} catch (InstanceNotFoundException e) {
				String beanName = "activityCallbacks_" + ReflectionUtils.camelCase(clazz.getSimpleName());
				// The derived name is activityCallbacks_ followed by the camel-cased simple class
				// name, and the next line fetches the instance by that name.
				contextBuilder.addInstance(beanName, clazz);
				callbacks = (Application.ActivityLifecycleCallbacks) torvitecApplication.getInstance(beanName);
			}

			torvitecApplication.registerActivityLifecycleCallbacks(callbacks);
		}
	}

	protected boolean areActivityCallbacksEnabled(TorvitecApplication torvitecApplication) {
		// The DisableLifecycleCallbacks annotation is read only on the first call. Later calls
		// reuse the cached answer, even when they pass another application object.
		if (enable == null) {
			DisableLifecycleCallbacks annotation = torvitecApplication.getClass().getAnnotation(DisableLifecycleCallbacks.class);
			enable = annotation == null || !annotation.activityCallbacks();
		}

		return enable;
	}
}
