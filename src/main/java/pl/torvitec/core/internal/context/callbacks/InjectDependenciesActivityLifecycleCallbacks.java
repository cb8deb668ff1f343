/*
 * Activity lifecycle callback that asks the shared instance factory to fill the @Inject members of
 * each created activity, except TorvitecActivity instances.
 */
package pl.torvitec.core.internal.context.callbacks;

import android.app.Activity;
import android.os.Bundle;

import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.ui.TorvitecActivity;

public class InjectDependenciesActivityLifecycleCallbacks implements TorvitecApplication.ActivityLifecycleCallbacks {

  private InstanceFactory instanceFactory;

  public InjectDependenciesActivityLifecycleCallbacks(@Inject InstanceFactory instanceFactory) {
    this.instanceFactory = instanceFactory;
  }

  @Override
  public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
    // Screens of the older core get their @Inject fields from that core's own context.
    if (activity instanceof TorvitecActivity) return;
    // With ApplicationContextManager as the factory, fields and methods are scanned up to the
    // Android base class, and a missing or ambiguous dependency throws from this callback.
    instanceFactory.injectDependencies(activity);
  }

}
