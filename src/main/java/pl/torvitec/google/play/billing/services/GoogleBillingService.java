package pl.torvitec.google.play.billing.services;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import pl.torvitec.google.play.billing.listeners.PurchaseFlowListener;

/**
 * Basic functionality for a application-billing communications with Google Play Store
 */
public interface GoogleBillingService {

    /**
     * Enum for verifying state for given user purchase
     */
    @SuppressWarnings("unused")
    enum PurchaseState {
        /**
         * Possible results of the deprecated synchronous getProductPurchaseState lookup.
         */
        UNSPECIFIED_STATE,
        PURCHASED,
        /**
         * PENDING is not PURCHASED. The payment has not completed yet, so callers should not grant
         * the product while in this state.
         */
        PENDING,
        NOT_PURCHASED
    }

    /**
     * Functional interface for core impl to set error handling behaviour when calling {code connectAndDoNext}
     */
    @FunctionalInterface
    interface ErrorResponseHandler {
        /**
         * This method will be called every time when an error occurs
         * in the Google Play Store connection process
         *
         * @param billingResult An object with found error code and message
         */
        void handle(final BillingResult billingResult);
    }

    /**
     * This method trigger connection with Google Play Store Server
     * and after successful connection, executes given {code runnable} argument
     *
     * @param runnable        runnable for after success connection
     * @param handleBillingErrors errorResponseHandler for handling error during
     *                            connection establishment with Google Play Store Server
     */
    void connectAndDoNext(Runnable runnable, ErrorResponseHandler handleBillingErrors);

    /**
     * This method will perform an asynchronous request to GPS for productId info
     * and will call given <code>productInfoReceiver</code> listener
     * when a data will be successful retrieved or unsuccessful retrieved
     *
     * @param productInfoReceiver Listener with response data
     * @param productType         Type of product (one-time purchase or subscription)
     * @param productId           hat should return information <code>ProductDetails<code/> objects
     */
    void getAvailableProducts(ProductDetailsResponseListener productInfoReceiver, String productType, String... productId);

    /**
     * This method will perform an asynchronous request to GPS for productId info
     * and will call given <code>productInfoReceiver</code> listener
     * when data will be successful retrieved or unsuccessful retrieved
     *
     * @param productInfoReceiver Listener with response data
     * @param products            ready-to-launch objects putted in to this param
     */
    void getAvailableProducts(ProductDetailsResponseListener productInfoReceiver, QueryProductDetailsParams.Product... products);

    /**
     * Method for library client code to show a user purchase flow screen with
     * needed <code>ProductDetails<code/> object as a configuration param
     *
     * @param activity             current App activity
     * @param productDetailsParams list of complete product details objects for payment window in Google Play
     * @return data with result of payment window show transaction
     */
    BillingResult launchPurchaseFlow(Activity activity, BillingFlowParams.ProductDetailsParams... productDetailsParams);

    /**
     * Method for library client code to show a user purchase flow screen with
     * needed productId and product type value as a configuration param
     *
     * @param activity        current App activity
     * @param productId       id of for that product payment has been initialized
     * @param productType     product type of the items for payment
     * @param purchaseFlowListener PurchaseFlowListener object that will handle the result of the purchase request
     */
    void launchPurchaseFlow(Activity activity, String productId, String productType, PurchaseFlowListener purchaseFlowListener);

    /**
     * This method will return information (synchronously) if concrete product
     * has been already purchased by user
     *
     * @param productId   Id for that product purchase state will be retrieved
     * @param productType type of given product (in-app purchase, subscription)
     * @return purchase state for the given product
     */
    @Deprecated
    PurchaseState getProductPurchaseState(String productId, String productType);

    /**
     * Method for getting asynchronous information about already purchased products
     *
     * @param purchaseReceiver Object for received purchases handling
     * @param productType      type of product for that purchases data will be retrieved
     */
    void getPurchases(PurchasesResponseListener purchaseReceiver, String productType);

    /**
     * Method for getting asynchronous information about already purchased product family
     *
     * @param purchaseReceiver Object for received purchases handling
     * @param productType      type of product for that purchases data will be retrieved
     * @param purchaseFamily   The product type family that will be query for purchase info
     */
    void getPurchase(PurchasesResponseListener purchaseReceiver,
                     String productType,
                     String purchaseFamily);

    /**
     * Method for getting asynchronous information about already purchased products
     *
     * @param productType type of product for that purchases data will be retrieved
     */
    Single<List<Purchase>> getPurchases(String productType);


    /**
     * Method for getting asynchronous information about already purchased product family
     *
     * @param productType type of product for that purchases data will be retrieved
     * @param purchaseFamily The product type family that will be query for purchase info
     */
    Single<List<Purchase>> getPurchase(String productType, String purchaseFamily);

    /**
     * Use this method only for when you to give a user access to your service
     * over the Internet.
     *
     * @param purchaseToken Unique id of the validated purchases
     *                      obtains by getPurchases() method usage
     * @param productType   type of the purchased product
     */
    @Deprecated
    void acknowledgePurchase(final String purchaseToken, String productType, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener);
}
