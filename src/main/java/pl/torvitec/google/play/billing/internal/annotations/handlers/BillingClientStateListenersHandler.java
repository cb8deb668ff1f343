/*
 * Turns each listener class named in a BillingClientStateListeners annotation into an application
 * instance and registers it in the shared state-listener delegate, which then forwards billing
 * connection events to it. If the application has no instance of a class, the handler adds the
 * class to the context builder under a derived id and then fetches it by that id.
 */
package pl.torvitec.google.play.billing.internal.annotations.handlers;

import com.android.billingclient.api.BillingClientStateListener;

import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.ReflectionUtils;
import pl.torvitec.google.play.billing.annotations.BillingClientStateListeners;
import pl.torvitec.google.play.billing.internal.listeners.BillingClientStateListenerDelegate;

public class BillingClientStateListenersHandler implements ExtensionAnnotation.Handler<BillingClientStateListeners> {

  private BillingClientStateListenerDelegate billingClientStateListenerDelegate;

  public BillingClientStateListenersHandler(BillingClientStateListenerDelegate billingClientStateListenerDelegate) {
    this.billingClientStateListenerDelegate = billingClientStateListenerDelegate;
  }

  /**
   * Register given listeners in delegate.
   */
  @Override
  public void handle(BillingClientStateListeners annotation, Extension extension, ContextBuilder builder, TorvitecApplication application) {
    for (Class<? extends BillingClientStateListener> listener : annotation.value()) {
      try {
        // An instance the application already holds is used first; a new one is added only when
        // this lookup throws InstanceNotFoundException.
        var instance = (BillingClientStateListener) application.getInstance(listener);
        billingClientStateListenerDelegate.registerListener(instance);
      } catch (InstanceNotFoundException e) {
        // The id joins a fixed prefix, an underscore and ReflectionUtils.camelCase of the class's
        // simple name. The prefix keeps these ids apart from the ones made for purchase listeners.
        String instanceId = "billingClientStateListener" + "_" + ReflectionUtils.camelCase(listener.getSimpleName());
        builder.addInstance(instanceId, listener);
        var instance = (BillingClientStateListener) application.getInstance(instanceId);
        billingClientStateListenerDelegate.registerListener(instance);
      }
    }
  }
}
