/*
 * Looks up Google Play product details for in-app products and subscriptions by product id. Each
 * lookup comes in a listener form and an RxJava Single form. Synchronous checks report whether an
 * id can be bought or is already active.
 */
package pl.torvitec.billing.services;

import com.android.billingclient.api.ProductDetails;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface BillingService {

    void getInAppProductsAvailableToPurchase(AvailableProductsResponseListener listener, String... productIds);

    Single<List<ProductDetails>> getInAppProductsAvailableToPurchase(String... productIds);

    void getSubscriptionsAvailableToPurchase(AvailableProductsResponseListener listener, String... productIds);

    Single<List<ProductDetails>> getSubscriptionsAvailableToPurchase(String... productIds);

    boolean canPurchase(String productId);

    boolean canSubscribe(String subscriptionId);

    boolean isInAppProductActive(String uid);

    boolean isSubscriptionActive(String subscriptionId);

    /**
     * Receives the listener-form lookup results: the product details list, or the error that
     * stopped the lookup.
     */
    interface AvailableProductsResponseListener {
        void onResponse(List<ProductDetails> productDetailsList);

        void onError(Throwable throwable);
    }
}
