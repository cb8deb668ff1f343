/*
 * Serves as the single BillingClientStateListener for connection events and passes each event on
 * to the listeners kept by DelegatingListener. Before looping, each event calls
 * updateListenersList and then reads getListenersToNotify; both come from the base class. A
 * listener that throws is logged, and the loop goes on to the remaining listeners.
 */
package pl.torvitec.google.play.billing.internal.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import java.util.Set;

import pl.torvitec.core.internal.listeners.DelegatingListener;

public class BillingClientStateListenerDelegate
    extends DelegatingListener<BillingClientStateListener>
    implements BillingClientStateListener {

  public BillingClientStateListenerDelegate(Set<BillingClientStateListener> listeners) {
    super(listeners);
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // A failed setup is only logged here. Listeners still get the same result, so each can react
    // to the error code itself.
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      Log.e(
          "BILLING_CLIENT",
          "Cannot connect to Billing system - response code "
              + billingResult.getResponseCode()
              + " | "
              + billingResult.getDebugMessage());
    }

    // The listener list is refreshed before each notification, so registrations and removals since
    // the last event take effect here.
    updateListenersList();

    var listeners = getListenersToNotify();
    for (var listener : listeners) {
      Log.d(
          "BILLING_CLIENT", "Notifying " + listener.getClass() + " onBillingSetupFinished");
      // An exception from one listener is caught and logged, so the listeners after it in the loop
      // still receive the setup result.
      try {
        listener.onBillingSetupFinished(billingResult);
      } catch (Exception e) {
        Log.e(
            listener.getClass().getSimpleName(),
            "Listener thrown an error - " + e.getMessage(),
            e);
      }
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    updateListenersList();

    var listeners = getListenersToNotify();
    for (var listener : listeners) {
      Log.d(
          "BILLING_CLIENT", "Notifying " + listener.getClass() + " onBillingServiceDisconnected");
      try {
        listener.onBillingServiceDisconnected();
      } catch (Exception e) {
        Log.e(
            listener.getClass().getSimpleName(),
            "Listener thrown an error - " + e.getMessage(),
            e);
      }
    }
  }
}
