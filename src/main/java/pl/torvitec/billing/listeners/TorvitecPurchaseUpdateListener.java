/*
 * Callback contract for purchase and subscription state changes. Every method has an empty default
 * body, so an implementer overrides only the events it needs.
 */
package pl.torvitec.billing.listeners;

import pl.torvitec.billing.purchases.InAppProductPurchase;
import pl.torvitec.billing.purchases.Subscription;

public interface TorvitecPurchaseUpdateListener {

    default void onInAppProductPurchaseUpdate(boolean previewsOwnedStatus, boolean newOwnedStatus, InAppProductPurchase inAppProductPurchase) {
    }

    default void onInAppProductPurchaseDeactivation(String productId) {
    }

    default void onSubscriptionPurchaseUpdate(boolean active, boolean physicalProduct, Subscription subscription) {
    }

    default void onSubscriptionDeactivation(String productId) {
    }

}
