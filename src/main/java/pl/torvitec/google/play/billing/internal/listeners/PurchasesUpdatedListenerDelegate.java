/*
 * Acts as the single PurchasesUpdatedListener and passes each purchase update to the listeners
 * kept by DelegatingListener. The listener list is refreshed first. Any listener that throws is
 * logged, and the others are still notified.
 */
package pl.torvitec.google.play.billing.internal.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.Set;

import pl.torvitec.core.internal.listeners.DelegatingListener;

public class PurchasesUpdatedListenerDelegate extends DelegatingListener<PurchasesUpdatedListener>
    implements PurchasesUpdatedListener {

  public PurchasesUpdatedListenerDelegate(Set<PurchasesUpdatedListener> listeners) {
    super(listeners);
  }

  @Override
  public void onPurchasesUpdated(
      BillingResult billingResult, List<Purchase> purchases) {
    updateListenersList();

    var listeners = getListenersToNotify();
    for (var listener : listeners) {
      Log.d(getClass().getSimpleName(), "Notifying " + listener.getClass() + " onPurchasesUpdated");
      // Catching per listener keeps one failing listener from stopping delivery to the rest.
      try {
        listener.onPurchasesUpdated(billingResult, purchases);
      } catch (Exception e) {
        Log.e(listener.getClass().getSimpleName(), "Listener thrown an error - " + e.getMessage(), e);
      }
    }
  }
}
