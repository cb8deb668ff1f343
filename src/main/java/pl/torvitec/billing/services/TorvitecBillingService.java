/*
 * Client-facing billing operations built over purchase records: availability check, listing,
 * single lookup, verification and claiming for subscriptions and in-app products. Most operations
 * come as a pair: a callback form taking PurchaseResponseCallback and a Single form. The Cached
 * getters return a value synchronously instead. Purchase changes are pushed to
 * TorvitecPurchaseUpdateListener instances added through register and removed through unregister.
 */
package pl.torvitec.billing.services;

import io.reactivex.rxjava3.core.Single;

import java.util.Collection;

import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener;
import pl.torvitec.billing.purchases.InAppProductPurchase;
import pl.torvitec.billing.purchases.Subscription;

public interface TorvitecBillingService {

    Single<Boolean> checkAvailability();

    void getSubscriptions(PurchaseResponseCallback<Collection<Subscription>> callback, boolean onlyActive, Subscription.SubscriptionStatus... statuses);

    Single<Collection<Subscription>> getSubscriptions(boolean onlyActive, Subscription.SubscriptionStatus... statuses);

    void getSubscription(String productId, PurchaseResponseCallback<Subscription> callback);

    Single<Subscription> getSubscription(String productId);

    /**
     * Variant of getSubscription with an explicit forceRefresh flag; the two-argument-free
     * overload leaves that choice to the implementation.
     */
    Single<Subscription> getSubscription(String productId, boolean forceRefresh);

    /**
     * Synchronous lookup that returns an already held Subscription rather than a Single.
     */
    Subscription getSubscriptionCached(String productId);

    void getInAppProductPurchases(PurchaseResponseCallback<Collection<InAppProductPurchase>> callback, boolean onlyActive, InAppProductPurchase.PurchaseStatus... statuses);

    Single<Collection<InAppProductPurchase>> getInAppProductPurchases(boolean onlyActive, InAppProductPurchase.PurchaseStatus... statuses);

    void getInAppProductPurchase(String productId, PurchaseResponseCallback<InAppProductPurchase> callback);

    Single<InAppProductPurchase> getInAppProductPurchase(String productId);

    /**
     * Variant of getInAppProductPurchase with an explicit mustBeActive flag.
     */
    Single<InAppProductPurchase> getInAppProductPurchase(String productId, boolean mustBeActive);

    InAppProductPurchase getInAppProductPurchaseCached(String productId);

    void verifyInAppProductPurchase(String productId,
                                    String bundleId,
                                    PurchaseResponseCallback<InAppProductPurchase> callback);

    Single<InAppProductPurchase> verifyInAppProductPurchase(String productId,
                                                            String bundleId);

    /**
     * Takes only a bundleId, so the implementation must obtain the purchase tokens to verify
     * itself.
     */
    void verifySubscriptionPurchase(String bundleId,
                                    PurchaseResponseCallback<Collection<Subscription>> callback);

    Single<Collection<Subscription>> verifySubscriptionPurchase(String bundleId);

    void claimInAppProductPurchase(String productId,
                                 PurchaseResponseCallback<InAppProductPurchase> callback);

    Single<InAppProductPurchase> claimInAppProductPurchase(String productId);

    /**
     * Claims by purchaseToken, whereas the in-app claim above is keyed by productId.
     */
    void claimSubscriptionPurchase(String purchaseToken,
                                   PurchaseResponseCallback<Collection<Subscription>> callback);

    Single<Collection<Subscription>> claimSubscriptionPurchase(String purchaseToken);

    /**
     * Registered listeners receive the events declared in TorvitecPurchaseUpdateListener.
     */
    void registerPurchaseUpdateListener(TorvitecPurchaseUpdateListener listener);

    void unregisterPurchaseUpdateListener(TorvitecPurchaseUpdateListener listener);

    /**
     * Generic result callback used by every callback-form method. T is whatever the call returns,
     * despite the parameter name subscriptions.
     */
    interface PurchaseResponseCallback<T> {
        void handleSuccess(T subscriptions);

        void handleException(final Throwable e);
    }

}
