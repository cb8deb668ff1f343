/*
 * Turns each listener class named in a PurchasesUpdateListeners annotation into an application
 * instance and registers it in the shared purchases delegate, which then passes purchase updates
 * on to it. If the application has no instance of a class, the handler adds the class to the
 * context builder under a derived id and then looks it up by that id.
 */
package pl.torvitec.google.play.billing.internal.annotations.handlers;

import com.android.billingclient.api.PurchasesUpdatedListener;

import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.ReflectionUtils;
import pl.torvitec.google.play.billing.annotations.PurchasesUpdateListeners;
import pl.torvitec.google.play.billing.internal.listeners.PurchasesUpdatedListenerDelegate;

public class PurchasesUpdateListenersHandler implements ExtensionAnnotation.Handler<PurchasesUpdateListeners> {

  private PurchasesUpdatedListenerDelegate purchasesUpdatedListenerDelegate;

  public PurchasesUpdateListenersHandler(PurchasesUpdatedListenerDelegate purchasesUpdatedListenerDelegate) {
    this.purchasesUpdatedListenerDelegate = purchasesUpdatedListenerDelegate;
  }

  /**
   * Register given listeners.
   */
  @Override
  public void handle(PurchasesUpdateListeners annotation, Extension extension, ContextBuilder builder, TorvitecApplication application) {
    for (Class<? extends PurchasesUpdatedListener> listener : annotation.value()) {
      try {
        // An instance the application already holds is used first; a new one is added only when
        // this lookup throws InstanceNotFoundException.
        var instance = (PurchasesUpdatedListener) application.getInstance(listener);
        purchasesUpdatedListenerDelegate.registerListener(instance);
      } catch (InstanceNotFoundException e) {
        // The id is a fixed prefix, an underscore and the camelCased simple class name. The prefix
        // differs from the state-listener handler's, so one class used in both places gets two
        // ids.
        String instanceId = "purchaseUpdatedListener" + "_" + ReflectionUtils.camelCase(listener.getSimpleName());
        builder.addInstance(instanceId, listener);
        var instance = (PurchasesUpdatedListener) application.getInstance(instanceId);
        purchasesUpdatedListenerDelegate.registerListener(instance);
      }
    }
  }
}
