/*
 * Retrofit declaration of the billing backend's HTTP endpoints: a health check, verification and
 * claiming of purchase tokens, and reads of stored purchases. Every call returns an RxJava Single
 * that emits the deserialized response body once or signals the failure. The purchase endpoints
 * take the caller's credential in the Authorization header. Verification names the originating
 * Store and package, while claiming takes only the token.
 */
package pl.torvitec.billing.services;

import io.reactivex.rxjava3.core.Single;

import java.util.Collection;

import pl.torvitec.billing.purchases.InAppProductPurchase;
import pl.torvitec.billing.purchases.Store;
import pl.torvitec.billing.purchases.Subscription;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TorvitecBillingApiService {

    @GET("billing/health")
    Single<HealthStatus> healthCheck();

    /**
     * Verifying one subscription token yields a collection of Subscription records, not a single
     * object.
     */
    @POST("billing/v1/purchases/verify/subscriptions/{purchaseToken}")
    Single<Collection<Subscription>> verifySubscription(@Path("purchaseToken") String purchaseToken,
                                                        @Query("store")Store store,
                                                        @Query("packageName") String packageName,
                                                        @Header("Authorization") String authToken);

    /**
     * Unlike subscription verification, the in-app variant also sends the productId the token was
     * issued for.
     */
    @POST("billing/v1/purchases/verify/inapps/{purchaseToken}")
    Single<InAppProductPurchase> verifyInAppProductPurchase(@Path("purchaseToken") String purchaseToken,
                                                    @Query("productId") String productId,
                                                    @Query("store")Store store,
                                                    @Query("packageName") String packageName,
                                                    @Header("Authorization") String authToken);

    /**
     * Claim takes only the credential and the purchase token. It resolves the token to
     * Subscription records like verification does, without naming a store or package.
     */
    @POST("billing/v1/purchases/claim/subscriptions/{purchaseToken}")
    Single<Collection<Subscription>> claimSubscription(@Header("Authorization") String authToken,
                                                       @Path("purchaseToken") String purchaseToken);

    @POST("billing/v1/purchases/claim/inapps/{purchaseToken}")
    Single<InAppProductPurchase> claimInAppProductPurchase(@Header("Authorization") String authToken,
                                                          @Path("purchaseToken") String purchaseToken);

    @GET("billing/v1/purchases/subscriptions/{productId}")
    Single<Subscription> getSubscription(@Header("Authorization") String authToken, @Path("productId") String productId);

    @GET("billing/v1/purchases/inapps/{productId}")
    Single<InAppProductPurchase> getInAppProductPurchase(@Header("Authorization") String authToken, @Path("productId") String productId);

    /**
     * Retrofit adds each element of the statuses varargs as a separate statuses query parameter.
     * For example, two statuses produce statuses=A&statuses=B, and an empty array adds none.
     */
    @GET("billing/v1/purchases/subscriptions")
    Single<Collection<Subscription>> getSubscriptions(@Header("Authorization") String authToken,
                                                      @Query("bundleId") String bundleId,
                                                      @Query("statuses") Subscription.SubscriptionStatus... statuses);

    /**
     * Same query shape as getSubscriptions, but filtered by purchase statuses and returning in-app
     * purchase records.
     */
    @GET("billing/v1/purchases/inapps")
    Single<Collection<InAppProductPurchase>> getInAppProductPurchases(@Header("Authorization") String authToken,
                                                         @Query("bundleId") String bundleId,
                                                         @Query("statuses") InAppProductPurchase.PurchaseStatus... statuses);

    /**
     * Body of the health endpoint; status carries whatever value the server reports.
     */
    class HealthStatus {
        public String status;
    }

}
