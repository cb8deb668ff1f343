/*
 * Ties an activity's visibility to billing callbacks. An activity that implements
 * BillingClientStateListener or PurchasesUpdatedListener is registered with the matching injected
 * delegate when it resumes and unregistered when it pauses. Both delegates are field-injected, so
 * the callback relies on injection before any lifecycle event.
 */
package pl.torvitec.google.play.billing.internal.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.google.play.billing.internal.listeners.BillingClientStateListenerDelegate;
import pl.torvitec.google.play.billing.internal.listeners.PurchasesUpdatedListenerDelegate;

public class PurchasesUpdateAndClientStateActivityCallback implements TorvitecApplication.ActivityLifecycleCallbacks {

  @Inject
  protected BillingClientStateListenerDelegate billingClientStateListenerDelegate;

  @Inject
  protected PurchasesUpdatedListenerDelegate purchasesUpdatedListenerDelegate;

  @Override
  public void onActivityResumed(Activity activity) {
    // Register on the main looper after the current message is handled
    new Handler(Looper.getMainLooper()).post(() -> {
      // The two checks are independent, so an activity that implements both interfaces is added to
      // both delegates.
      if (activity instanceof BillingClientStateListener) {
        billingClientStateListenerDelegate.registerListener(((BillingClientStateListener) activity));
      }
      if (activity instanceof PurchasesUpdatedListener) {
        purchasesUpdatedListenerDelegate.registerListener(((PurchasesUpdatedListener) activity));
      }
    });
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Removal runs at once rather than being posted, so it is requested as soon as the activity
    // pauses.
    if (activity instanceof BillingClientStateListener) {
      billingClientStateListenerDelegate.unregisterListener(((BillingClientStateListener) activity));
    }
    if (activity instanceof PurchasesUpdatedListener) {
      purchasesUpdatedListenerDelegate.unregisterListener(((PurchasesUpdatedListener) activity));
    }
  }
}
