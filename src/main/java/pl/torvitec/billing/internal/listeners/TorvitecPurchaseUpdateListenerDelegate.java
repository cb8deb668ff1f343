/*
 * Sends each purchase-update event to every listener held by DelegatingListener, so one object can
 * act as a single TorvitecPurchaseUpdateListener for many. Each of the four callbacks calls
 * updateListenersList, then iterates getListenersToNotify and logs every notification at debug
 * level. Exceptions are caught per listener, so a failing listener is logged and the others are
 * still notified.
 */
package pl.torvitec.billing.internal.listeners;

import android.util.Log;

import java.util.Set;

import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener;
import pl.torvitec.billing.purchases.InAppProductPurchase;
import pl.torvitec.billing.purchases.Subscription;
import pl.torvitec.core.internal.listeners.DelegatingListener;

public class TorvitecPurchaseUpdateListenerDelegate extends DelegatingListener<TorvitecPurchaseUpdateListener> implements TorvitecPurchaseUpdateListener {

    /**
     * The given set is handed to DelegatingListener, which decides how it is stored.
     */
    public TorvitecPurchaseUpdateListenerDelegate(Set<TorvitecPurchaseUpdateListener> listeners) {
        super(listeners);
    }

    @Override
    public void onInAppProductPurchaseUpdate(boolean active, boolean canPurchase, InAppProductPurchase inAppProductPurchase) {
        updateListenersList();
        for (TorvitecPurchaseUpdateListener listener : getListenersToNotify()) {
            Log.d(getClass().getSimpleName(), "Notifying " + listener.getClass() + " onInAppProductPurchaseUpdate");
            // Only Exception is caught. An Error thrown by a listener propagates and stops the
            // remaining listeners from being notified.
            try {
                listener.onInAppProductPurchaseUpdate(active, canPurchase, inAppProductPurchase);
            } catch (Exception e) {
                // The error is logged under the listener's class name rather than the delegate's,
                // so the log tag points at the failing listener.
                Log.e(listener.getClass().getSimpleName(), "Listener thrown an error - " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void onInAppProductPurchaseDeactivation(String productId) {
        // Same handling as onInAppProductPurchaseUpdate, passing only the product id.
        updateListenersList();
        for (TorvitecPurchaseUpdateListener listener : getListenersToNotify()) {
            Log.d(getClass().getSimpleName(), "Notifying " + listener.getClass() + " onInAppProductPurchaseDeactivation");
            try {
                listener.onInAppProductPurchaseDeactivation(productId);
            } catch (Exception e) {
                Log.e(listener.getClass().getSimpleName(), "Listener thrown an error - " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void onSubscriptionPurchaseUpdate(boolean active, boolean canPurchase, Subscription subscription) {
        // Same handling for subscription updates, with the same per-listener catch.
        updateListenersList();
        for (TorvitecPurchaseUpdateListener listener : getListenersToNotify()) {
            Log.d(getClass().getSimpleName(), "Notifying " + listener.getClass() + " onSubscriptionPurchaseUpdate");
            try {
                listener.onSubscriptionPurchaseUpdate(active, canPurchase, subscription);
            } catch (Exception e) {
                Log.e(listener.getClass().getSimpleName(), "Listener thrown an error - " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void onSubscriptionDeactivation(String productId) {
        // Same handling for subscription deactivation, passing only the product id.
        updateListenersList();
        for (TorvitecPurchaseUpdateListener listener : getListenersToNotify()) {
            Log.d(getClass().getSimpleName(), "Notifying " + listener.getClass() + " onSubscriptionDeactivation");
            try {
                listener.onSubscriptionDeactivation(productId);
            } catch (Exception e) {
                Log.e(listener.getClass().getSimpleName(), "Listener thrown an error - " + e.getMessage(), e);
            }
        }
    }

}
