/*
 * Runs the billing service on top of one BillingClient. It connects on demand, queries product
 * details and purchases, launches purchase flows and acknowledges purchases. Every client query
 * and acknowledgement goes through connectAndDoNext, which runs the action at once when connected,
 * or after a one-shot state listener sees setup succeed. Product details are held in an in-memory
 * map keyed by product id, while purchase state, token and acknowledgement flag live in a private
 * SharedPreferences file written by onPurchasesUpdated. The service registers itself with the
 * purchases delegate, so live purchase updates and its own purchase queries both rewrite that
 * file.
 */
package pl.torvitec.google.play.billing.internal.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.android.billingclient.api.QueryPurchasesParams;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import pl.torvitec.google.play.billing.exceptions.GoogleBillingException;
import pl.torvitec.google.play.billing.internal.listeners.BillingClientStateListenerDelegate;
import pl.torvitec.google.play.billing.internal.listeners.PurchasesUpdatedListenerDelegate;
import pl.torvitec.google.play.billing.listeners.PurchaseFlowListener;
import pl.torvitec.google.play.billing.services.GoogleBillingService;

public class DefaultGoogleBillingService
    implements GoogleBillingService, PurchasesUpdatedListener, PurchasesResponseListener {

  private static final String TAG = DefaultGoogleBillingService.class.getName();

  /**
   * Name of the private SharedPreferences file. For each product it holds keys productId_state,
   * productId_token and productId_ack.
   */
  protected static final String GOOGLE_PLAY_BILLING_CACHE_SHARED_PREF = "googlePlayBillingCache";

  /**
   * The state delegate is the listener passed to startConnection, so the one-shot listeners that
   * connectAndDoNext registers on it hear the setup result.
   */
  protected BillingClientStateListenerDelegate billingClientStateListenerDelegate;
  protected PurchasesUpdatedListenerDelegate purchasesUpdatedListenerDelegate;
  protected BillingClient billingClient;

  /**
   * Maps a product id to the last ProductDetails returned by a successful query.
   * launchPurchaseFlow reads it so it can skip a details query.
   */
  protected Map<String, ProductDetails> productDetailsCache = new HashMap<>();

  /**
   * Maps a product id to the time in milliseconds when its purchase state was last written or a
   * refresh was requested. getProductPurchaseState compares against it to limit how often it
   * queries.
   */
  protected Map<String, Long> purchaseStateCache = new HashMap<>();

  /**
   * Number of seconds a purchaseStateCache entry counts as fresh; the default is 1.
   */
  protected int purchaseStateValidityInSeconds = 1;

  protected Context context;

  public DefaultGoogleBillingService(
      Context context,
      BillingClient billingClient,
      BillingClientStateListenerDelegate billingClientStateListenerDelegate,
      PurchasesUpdatedListenerDelegate purchasesUpdatedListenerDelegate) {
    this.billingClientStateListenerDelegate = billingClientStateListenerDelegate;
    this.purchasesUpdatedListenerDelegate = purchasesUpdatedListenerDelegate;
    this.billingClient = billingClient;
    this.context = context;
    // Receive purchase updates to keep the purchase cache current
    purchasesUpdatedListenerDelegate.registerListener(this);
  }

  @Override
  public void connectAndDoNext(Runnable runnable, ErrorResponseHandler errorHandler) {
    // When already connected, the action runs synchronously on the caller's thread and no listener
    // is registered.
    if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
      runnable.run();
    } else {
      // Connect, run the next action and remove listener
      billingClientStateListenerDelegate.registerListener(
          new BillingClientStateListener() {

            // On disconnect the listener only removes itself. Neither the runnable nor the
            // errorHandler runs, so the caller gets no callback.
            @Override
            public void onBillingServiceDisconnected() {
              billingClientStateListenerDelegate.unregisterListener(this);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
              // The listener unregisters before acting, so a later setup event cannot run the same
              // action a second time.
              billingClientStateListenerDelegate.unregisterListener(this);
              if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                runnable.run();
              } else if (errorHandler != null) {
                errorHandler.handle(billingResult);
              }
            }
          });

      // While a connection is already in progress, only the listener is added. The delegate
      // already given to startConnection delivers the pending result, so no second connection is
      // started.
      if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
        billingClient.startConnection(billingClientStateListenerDelegate);
      }
    }
  }

  @Override
  public void getAvailableProducts(
      ProductDetailsResponseListener listener, String productType, String... productIds) {

    // Every id gets the same productType. For example, ids a and b produce two Product entries of
    // that one type.
    List<Product> products = new ArrayList<>();
    for (String id : productIds) {
      products.add(Product.newBuilder().setProductId(id).setProductType(productType).build());
    }
    // Passes the list to the Product overload, so connecting and caching are handled in one place.
    getAvailableProducts(listener, products.toArray(new Product[]{}));
  }

  @Override
  public void getAvailableProducts(ProductDetailsResponseListener listener, Product... products) {
    connectAndDoNext(
        () -> {
          QueryProductDetailsParams requestParams =
              QueryProductDetailsParams.newBuilder().setProductList(Arrays.asList(products)).build();

          billingClient.queryProductDetailsAsync(
              requestParams,
              (responseCode, productDetailsList) -> {
                // Successful results are cached before the caller's listener runs. A purchase flow
                // started from inside that listener can therefore find the details in
                // productDetailsCache.
                cacheProductDetails(responseCode, productDetailsList);
                listener.onProductDetailsResponse(responseCode, productDetailsList);
              });
        },
        errorResponse -> {
          Log.d(
              TAG,
              "Error during fetching available products - billing client responded with code "
                  + errorResponse.getResponseCode());
          // A failed connection is reported through the same listener, with the setup result and
          // an empty list. Callers can handle both kinds of failure in one place.
          listener.onProductDetailsResponse(errorResponse, Collections.emptyList());
        });
  }

  @Override
  public BillingResult launchPurchaseFlow(
      Activity activity, ProductDetailsParams... productDetailsParams) {
    BillingFlowParams purchaseParams =
        BillingFlowParams.newBuilder().setProductDetailsParamsList(Arrays.asList(productDetailsParams)).build();
    // This call does not go through connectAndDoNext, so the client must already be connected. The
    // result only reports whether the flow launched; the purchase outcome is not returned here.
    return billingClient.launchBillingFlow(activity, purchaseParams);
  }

  @Override
  public void getPurchase(PurchasesResponseListener listener, String productType, String productId) {
    getPurchases(
        (billingResult, purchases) -> {
          // Only successful results are filtered. A purchase is kept when any of its products
          // equals productId; for example, a purchase for products x and y is kept for productId
          // y.
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onQueryPurchasesResponse(
                billingResult,
                purchases.stream()
                    .filter(p -> p.getProducts().stream().anyMatch(productId::equals))
                    .collect(Collectors.toList()));
          } else {
            // Errors pass the list on unchanged. When the connection failed, that list is the
            // empty list from getPurchases.
            listener.onQueryPurchasesResponse(billingResult, purchases);
          }
        },
        productType);
  }

  @Override
  public Single<List<Purchase>> getPurchase(String productType, String productId) {
    // Single.create runs the query again for each subscriber. A non-OK result becomes a
    // GoogleBillingException carrying the response code and debug message.
    return Single.create(
        emitter ->
            getPurchase(
                (billingResult, purchases) -> {
                  if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    emitter.onSuccess(purchases);
                  } else {
                    emitter.onError(
                        new GoogleBillingException(
                            billingResult.getResponseCode(), billingResult.getDebugMessage()));
                  }
                },
                productType,
                productId));
  }

  @Override
  public void getPurchases(PurchasesResponseListener listener, String productType) {
    connectAndDoNext(
        () ->
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(), listener),
        errorResponse -> {
          Log.d(
              TAG,
              "Error during fetching purchases - billing client responded with code "
                  + errorResponse.getResponseCode());
          listener.onQueryPurchasesResponse(errorResponse, Collections.emptyList());
        });
  }

  @Override
  public Single<List<Purchase>> getPurchases(String productType) {
    // Each subscription runs a new query. A non-OK result fails the Single with the response code
    // and debug message.
    return Single.create(
        emitter ->
            getPurchases(
                (billingResult, purchases) -> {
                  if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    emitter.onSuccess(purchases);
                  } else {
                    emitter.onError(
                        new GoogleBillingException(
                            billingResult.getResponseCode(), billingResult.getDebugMessage()));
                  }
                },
                productType));
  }

  @Override
  public void launchPurchaseFlow(
      Activity activity, String productId, String productType, PurchaseFlowListener listener) {
    // The decision uses the cached state. A refresh this call may start is not awaited, so a
    // purchase made moments ago can still read as not purchased.
    PurchaseState productPurchaseState = getProductPurchaseState(productId, productType);
    // If the product is already purchased or pending, nothing happens and the listener is not
    // called.
    if (productPurchaseState != PurchaseState.PURCHASED && productPurchaseState != PurchaseState.PENDING) {
      // Run purchase flow
      connectAndDoNext(
          () -> {
            // Details cached by an earlier query let the flow launch without another request.
            ProductDetails productDetails = productDetailsCache.get(productId);
            if (productDetails != null) {
              BillingResult response =
                  launchPurchaseFlow(activity, buildProductDetailsParams(productDetails));
              int responseCode = response.getResponseCode();
              if (responseCode != BillingClient.BillingResponseCode.OK) {
                listener.handleLaunchFlowError(responseCode);
              }
            } else {
              // On a cache miss, only this one product is queried. cacheProductDetails stores it
              // along the way, so the next launch for this id takes the cached path.
              getAvailableProducts(
                  (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                      Optional<ProductDetails> productDetailsOptional =
                          productDetailsList.stream()
                              .filter(pd -> pd.getProductId().equals(productId))
                              .findFirst();
                      if (productDetailsOptional.isPresent()) {
                        BillingResult response =
                            launchPurchaseFlow(
                                activity, buildProductDetailsParams(productDetailsOptional.get()));
                        int responseCode = response.getResponseCode();
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                          listener.handleLaunchFlowError(responseCode);
                        }
                      } else {
                        // If a successful response has no matching product, a warning is logged
                        // and the listener is not called.
                        Log.w("BILLING_SERVICE", "Product " + productId + " not found!");
                      }
                    } else {
                      listener.handleQueryProductDetailsError(billingResult.getResponseCode());
                    }
                  },
                  productType,
                  productId);
            }
          },
          billingResult -> {
            // A connection failure reaches handleLaunchFlowError with the setup response code.
            Log.d(
                TAG,
                "Error during launching purchase flow - billing client responded with code "
                    + billingResult.getResponseCode());
            listener.handleLaunchFlowError(billingResult.getResponseCode());
          });
    }
  }

  @Deprecated
  @Override
  public PurchaseState getProductPurchaseState(String productId, String productType) {
    // A null timestamp means this product was never refreshed or requested in this service
    // instance.
    Long timestamp = purchaseStateCache.get(productId);

    // A refresh starts when there is no timestamp or the age in whole seconds exceeds the validity
    // period. With the default of 1 s, an age of 2500 ms gives 2500/1000 = 2 > 1 and refreshes,
    // while 1999 ms gives 1 and does not. Math.abs makes a future timestamp count by its distance
    // from now.
    if (timestamp == null
        || Math.abs(new Date().getTime() - timestamp) / 1000 > getPurchaseStateValidityInSeconds()) {
      // The timestamp is stored before the query starts, so calls within the period do not start
      // another query while this one is running. Passing this as the listener sends results
      // through onQueryPurchasesResponse and the delegate into onPurchasesUpdated, which rewrites
      // SharedPreferences.
      purchaseStateCache.put(productId, new Date().getTime());
      // query purchases at most once per validity period
      connectAndDoNext(
          () ->
              billingClient.queryPurchasesAsync(buildQueryPurchasesParams(productType), this), null);
    }

    // read
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(GOOGLE_PLAY_BILLING_CACHE_SHARED_PREF, Context.MODE_PRIVATE);
    // This reads the value stored before the query just started, which updates it only later. A
    // missing key gives -1, which falls to the default branch.
    int state = sharedPreferences.getInt(productId + "_state", -1);

    // Maps the billing library's Purchase.PurchaseState ints to the service's own enum. Any other
    // stored value, including the -1 default, becomes NOT_PURCHASED.
    switch (state) {
      case Purchase.PurchaseState.PENDING:
        return PurchaseState.PENDING;
      case Purchase.PurchaseState.PURCHASED:
        return PurchaseState.PURCHASED;
      case Purchase.PurchaseState.UNSPECIFIED_STATE:
        return PurchaseState.UNSPECIFIED_STATE;
      default:
        return PurchaseState.NOT_PURCHASED;
    }
  }

  @Deprecated
  @Override
  public void acknowledgePurchase(
      String productId, String productType, AcknowledgePurchaseResponseListener listener) {
    // When the cache says PURCHASED, the stored token is acknowledged without querying purchases
    // first.
    if (getProductPurchaseState(productId, productType) == PurchaseState.PURCHASED) {
      // load acknowledgement information from cache without connection
      SharedPreferences sharedPreferences =
          context.getSharedPreferences(GOOGLE_PLAY_BILLING_CACHE_SHARED_PREF, Context.MODE_PRIVATE);

      // The default here is 0 rather than -1; either way, a missing key fails the PURCHASED check
      // below.
      int state = sharedPreferences.getInt(productId + "_state", 0);
      String token = sharedPreferences.getString(productId + "_token", null);
      boolean ack = sharedPreferences.getBoolean(productId + "_ack", false);

      // If the purchase is already acknowledged or has no stored token, nothing is done and the
      // listener is not called.
      if (state == Purchase.PurchaseState.PURCHASED && !ack && token != null) {
        connectAndDoNext(
            () -> {
              AcknowledgePurchaseParams acknowledgePurchaseParams =
                  AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();

              billingClient.acknowledgePurchase(
                  acknowledgePurchaseParams,
                  billingResult -> {
                    // The listener hears the result before the flag is saved. Only an OK result
                    // sets productId_ack, so a failed acknowledgement can be tried again.
                    listener.onAcknowledgePurchaseResponse(billingResult);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                      context
                          .getSharedPreferences(
                              GOOGLE_PLAY_BILLING_CACHE_SHARED_PREF, Context.MODE_PRIVATE)
                          .edit()
                          .putBoolean(productId + "_ack", true)
                          .apply();
                    }
                  });
            },
            listener::onAcknowledgePurchaseResponse);
      }
    } else {
      // When the cache does not say PURCHASED, fresh purchases are queried. They are pushed
      // through the delegate to refresh the cache, and then each matching purchased,
      // unacknowledged entry is acknowledged.
      connectAndDoNext(
          () ->
              billingClient.queryPurchasesAsync(
                  buildQueryPurchasesParams(productType),
                  (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                      // Forwarding through the delegate rewrites SharedPreferences through this
                      // class's onPurchasesUpdated and notifies every other purchase listener
                      // before any acknowledgement starts.
                      purchasesUpdatedListenerDelegate.onPurchasesUpdated(
                          billingResult, purchases);
                      for (Purchase purchase : purchases) {
                        // If no purchase matches, all matches are already acknowledged, or the
                        // query failed, the listener is never called.
                        if (purchase.getProducts().contains(productId)) {
                          if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                              && !purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            // One acknowledgement is sent per matching purchase, so the listener
                            // can be called more than once.
                            billingClient.acknowledgePurchase(
                                acknowledgePurchaseParams,
                                billingResultConsumer -> {
                                  listener.onAcknowledgePurchaseResponse(billingResultConsumer);
                                  if (billingResultConsumer.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    context
                                        .getSharedPreferences(
                                            GOOGLE_PLAY_BILLING_CACHE_SHARED_PREF,
                                            Context.MODE_PRIVATE)
                                        .edit()
                                        .putBoolean(productId + "_ack", true)
                                        .apply();
                                  }
                                });
                          }
                        }
                      }
                    }
                  }),
          listener::onAcknowledgePurchaseResponse);
    }
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    // Results other than OK leave the cache untouched.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      // update shared preferences
      SharedPreferences.Editor editor = context
          .getSharedPreferences(GOOGLE_PLAY_BILLING_CACHE_SHARED_PREF, Context.MODE_PRIVATE)
          .edit();
      // clear removes the entries for every product. The file then holds only the purchases in
      // this list, and a product missing from it reads as NOT_PURCHASED afterwards.
      editor.clear();

      if (purchases != null) {
        for (Purchase purchase : purchases) {
          // A purchase that covers several products writes keys for each one. For example,
          // products p1 and p2 give p1_state, p1_token and p1_ack, and the same three for p2.
          for (String sku : purchase.getProducts()) {
            editor
                .putInt(sku + "_state", purchase.getPurchaseState())
                .putString(sku + "_token", purchase.getPurchaseToken())
                .putBoolean(sku + "_ack", purchase.isAcknowledged());
            // Marking each product as just refreshed makes getProductPurchaseState skip its own
            // query for the validity period.
            purchaseStateCache.put(sku, new Date().getTime());
          }
        }
      }
      // apply writes to disk in the background, but later reads through SharedPreferences already
      // see the new values.
      editor.apply();
    }
  }

  @Override
  public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
    // Results from purchase queries that use this service as listener are passed on like live
    // updates. Through the delegate they also reach this class's onPurchasesUpdated.
    purchasesUpdatedListenerDelegate.onPurchasesUpdated(billingResult, purchases);
  }

  protected void cacheProductDetails(BillingResult responseCode, List<ProductDetails> productDetails) {
    // Only OK, non-empty lists are cached. Entries are replaced by product id, and nothing in this
    // class removes them.
    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails.size() > 0) {
      for (ProductDetails p : productDetails) {
        this.productDetailsCache.put(p.getProductId(), p);
      }
    }
  }

  protected QueryPurchasesParams buildQueryPurchasesParams(String productType) {
    return QueryPurchasesParams.newBuilder().setProductType(productType).build();
  }

  protected ProductDetailsParams buildProductDetailsParams(ProductDetails productDetails) {
    return ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
  }

  protected int getPurchaseStateValidityInSeconds() {
    return purchaseStateValidityInSeconds;
  }

  /**
   * The new value applies from the next getProductPurchaseState call onward.
   */
  public void setPurchaseStateValidityInSeconds(int purchaseStateValidityInSeconds) {
    this.purchaseStateValidityInSeconds = purchaseStateValidityInSeconds;
  }
}
