/*
 * Answers which billing products can be offered, and whether each is active or purchasable, by
 * combining Google Play purchase data with the backend reached through torvitecBillingService.
 * Status queries read in-memory maps first and then persisted SharedPreferences flags. On any
 * memory miss they start an asynchronous validation, de-duplicated per product by the
 * currentlyFetching sets. Only the four purchase-update callbacks write the memory maps, and they
 * also persist the flags. Login claims existing Google purchases on the backend, logout wipes
 * every cache, and new Google purchases are verified on the backend.
 */
package pl.torvitec.billing.internal.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import pl.torvitec.auth.listeners.SessionListener;
import pl.torvitec.auth.services.AuthorizationService;
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener;
import pl.torvitec.billing.purchases.InAppProductPurchase;
import pl.torvitec.billing.purchases.Subscription;
import pl.torvitec.billing.services.BillingService;
import pl.torvitec.billing.services.TorvitecBillingService;
import pl.torvitec.google.play.billing.exceptions.GoogleBillingException;
import pl.torvitec.google.play.billing.services.GoogleBillingService;

import retrofit2.HttpException;

/**
 * Serves four roles: the public BillingService API, a receiver of backend purchase updates,
 * Google's PurchasesUpdatedListener, and a session listener that registers itself in its own
 * constructor.
 */
public class DefaultBillingService implements BillingService, TorvitecPurchaseUpdateListener, PurchasesUpdatedListener, SessionListener {

    private static final String TAG = DefaultBillingService.class.getName();
    /**
     * Persisted flags are keyed as productId plus suffix; for example "premium" gives
     * "premium_active" and "premium_canPurchase". In-app products and subscriptions share these
     * keys, so an id used for both reads and writes the same stored values.
     */
    protected static final String ACTIVE_PREF_SUFFIX = "_active";
    protected static final String CAN_PURCHASE_PREF_SUFFIX = "_canPurchase";
    protected static final String BILLING_CACHE_SHARED_PREF = "BillingCache";

    protected GoogleBillingService googleBillingService;
    protected TorvitecBillingService torvitecBillingService;
    protected AuthorizationService authorizationService;
    protected SharedPreferences sharedPreferences;

    /**
     * Product ids with a validation in flight. Set.add returns false for an id already present, so
     * a repeat lookup skips a second request. Each completion path removes the id, so a later miss
     * can validate again.
     */
    protected Set<String> currentlyFetchingInAppPurchases = ConcurrentHashMap.newKeySet();
    protected Set<String> currentlyFetchingSubscriptions = ConcurrentHashMap.newKeySet();
    /**
     * In-memory answers. They are filled only by the update and deactivation callbacks below and
     * cleared on logout. A present entry answers a status query with no persisted read and no
     * validation.
     */
    protected Map<String, Boolean> activeInAppProductsCache = new ConcurrentHashMap<>();
    protected Map<String, Boolean> purchasableInAppProductsCache = new ConcurrentHashMap<>();
    protected Map<String, Boolean> activeSubscriptionsCache = new ConcurrentHashMap<>();
    protected Map<String, Boolean> subscribableSubscriptionsCache = new ConcurrentHashMap<>();

    /**
     * Opens the private BillingCache preferences file from the given context and registers this
     * instance for session events before the constructor returns.
     */
    public DefaultBillingService(Context appContext, GoogleBillingService googleBillingService,
                                 TorvitecBillingService torvitecBillingService, AuthorizationService authorizationService) {
        this.googleBillingService = googleBillingService;
        this.torvitecBillingService = torvitecBillingService;
        this.authorizationService = authorizationService;
        this.sharedPreferences = appContext.getSharedPreferences(BILLING_CACHE_SHARED_PREF, Context.MODE_PRIVATE);
        this.authorizationService.registerSessionListener(this);
    }

    @Override
    public void getInAppProductsAvailableToPurchase(AvailableProductsResponseListener listener, String... productIds) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the
        // removeAll calls in the async callbacks would fail on it.
        List<String> productIdsToFetch = new ArrayList<>(Arrays.asList(productIds));
        // For authorized users, products with an ACTIVE or PENDING backend purchase are dropped.
        // For example, a request for a, b and c with b owned leads to a details request for a and
        // c only. Unauthorized users, or a backend error, fall back to filtering by Google's
        // purchase list.
        if (authorizationService.isAuthorized()) {
            torvitecBillingService.getInAppProductPurchases(true, new InAppProductPurchase.PurchaseStatus[]{
                            InAppProductPurchase.PurchaseStatus.ACTIVE, InAppProductPurchase.PurchaseStatus.PENDING})
                    .flatMapObservable(Observable::fromIterable)
                    .map(InAppProductPurchase::getProductId)
                    .collect(Collectors.toList())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(ownedProductIds -> {
                        productIdsToFetch.removeAll(ownedProductIds);
                        getProductDetails(listener, BillingClient.ProductType.INAPP, productIdsToFetch);
                    }, error -> {
                        Log.e(TAG, "Error occurred during getting data from Torvitec", error);
                        getPurchasesFromGoogle(listener, BillingClient.ProductType.INAPP, productIdsToFetch);
                    });
        } else {
            getPurchasesFromGoogle(listener, BillingClient.ProductType.INAPP, productIdsToFetch);
        }
    }

    @Override
    public Single<List<ProductDetails>> getInAppProductsAvailableToPurchase(String... productIds) {
        // Bridges the listener form to a Single. Each subscription starts a new lookup, and the
        // listener's response or error becomes the Single's success or error.
        return Single.create(emitter -> getInAppProductsAvailableToPurchase(new AvailableProductsResponseListener() {
            @Override
            public void onResponse(List<ProductDetails> products) {
                emitter.onSuccess(products);
            }

            @Override
            public void onError(Throwable error) {
                emitter.onError(error);
            }
        }, productIds));
    }

    /**
     * A memory entry wins. Otherwise the persisted flag (false when never stored) is returned at
     * once and a background validation starts; its outcome can change later reads but not this
     * one. Example: with no map entry and no stored "premium_active", the result is false.
     */
    @Override
    public boolean isInAppProductActive(String productId) {
        Boolean isCached = activeInAppProductsCache.get(productId);
        if (isCached != null) return isCached;
        boolean active = sharedPreferences.getBoolean(productId + ACTIVE_PREF_SUFFIX, false);
        validateInAppProductPurchaseOnBackend(productId);
        return active;
    }

    /**
     * Same lookup order as isInAppProductActive, but a product that was never stored defaults to
     * purchasable (true), so an unknown product is offered rather than blocked.
     */
    @Override
    public boolean canPurchase(String productId) {
        Boolean canPurchase = purchasableInAppProductsCache.get(productId);
        if (canPurchase != null) return canPurchase;
        canPurchase = sharedPreferences.getBoolean(productId + CAN_PURCHASE_PREF_SUFFIX, true);
        validateInAppProductPurchaseOnBackend(productId);
        return canPurchase;
    }

    @Override
    public void getSubscriptionsAvailableToPurchase(AvailableProductsResponseListener listener, String... productIds) {
        List<String> productIdsToFetch = new ArrayList<>(Arrays.asList(productIds));
        if (authorizationService.isAuthorized()) {
            // Every backend subscription that is not EXPIRED counts as owned and is removed from
            // the ids to fetch. This is the subscription counterpart of the ACTIVE/PENDING filter
            // used for in-app products.
            torvitecBillingService.getSubscriptions(true)
                    .flatMapObservable(Observable::fromIterable)
                    .filter(subscription -> subscription.getStatus() != Subscription.SubscriptionStatus.EXPIRED)
                    .map(Subscription::getProductId)
                    .collect(Collectors.toList())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(ownedProductIds -> {
                        productIdsToFetch.removeAll(ownedProductIds);
                        getProductDetails(listener, BillingClient.ProductType.SUBS, productIdsToFetch);
                    }, error -> {
                        Log.e(TAG, "Error occurred during getting data from Torvitec", error);
                        getPurchasesFromGoogle(listener, BillingClient.ProductType.SUBS, productIdsToFetch);
                    });
        } else {
            getPurchasesFromGoogle(listener, BillingClient.ProductType.SUBS, productIdsToFetch);
        }
    }

    @Override
    public Single<List<ProductDetails>> getSubscriptionsAvailableToPurchase(String... productIds) {
        return Single.create(emitter -> getSubscriptionsAvailableToPurchase(new AvailableProductsResponseListener() {
            @Override
            public void onResponse(List<ProductDetails> products) {
                emitter.onSuccess(products);
            }

            @Override
            public void onError(Throwable error) {
                emitter.onError(error);
            }
        }, productIds));
    }

    @Override
    public boolean isSubscriptionActive(String productId) {
        Boolean isCached = activeSubscriptionsCache.get(productId);
        if (isCached != null) return isCached;
        boolean active = sharedPreferences.getBoolean(productId + ACTIVE_PREF_SUFFIX, false);
        validateSubscriptionPurchaseOnBackend(productId);
        return active;
    }

    @Override
    public boolean canSubscribe(String productId) {
        Boolean canPurchase = subscribableSubscriptionsCache.get(productId);
        if (canPurchase != null) return canPurchase;
        canPurchase = sharedPreferences.getBoolean(productId + CAN_PURCHASE_PREF_SUFFIX, true);
        validateSubscriptionPurchaseOnBackend(productId);
        return canPurchase;
    }

    @Override
    public void userLoggedIn() {
        // Sends the token of every purchase Google reports to the backend claim call, querying
        // in-app purchases and subscriptions separately. A non-OK Google result skips that type
        // with no log.
        googleBillingService.getPurchases((billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // flatMapSingle merges the claim Singles and logs each success. Under RxJava's
                // default error handling, the first failed claim ends the stream, so claims still
                // pending after it are not logged.
                Observable.fromIterable(purchases.stream()
                                .map(purchase -> torvitecBillingService.claimInAppProductPurchase(purchase.getPurchaseToken()))
                                .collect(Collectors.toList()))
                        .flatMapSingle(single -> single)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(purchase -> Log.d(TAG, "Purchase has been claimed " + purchase.getProductId()),
                                error -> Log.e(TAG, "Cannot claim the purchase", error));
            }
        }, BillingClient.ProductType.INAPP);
        googleBillingService.getPurchases((billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Each subscription claim yields a list of subscriptions, logged as a comma-joined
                // list of product ids.
                Observable.fromIterable(purchases.stream()
                                .map(purchase -> torvitecBillingService.claimSubscriptionPurchase(purchase.getPurchaseToken()))
                                .collect(Collectors.toList()))
                        .flatMapSingle(single -> single)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriptions -> Log.d(TAG, "Subscription has been claimed with "
                                        + subscriptions.stream().map(Subscription::getProductId).collect(Collectors.joining(", "))),
                                error -> Log.e(TAG, "Cannot claim the subscription", error));
            }
        }, BillingClient.ProductType.SUBS);
    }

    @Override
    public void userLoggedOut() {
        // Clears the whole BillingCache file, not just the flag keys, and then the memory maps.
        // The next status query therefore falls back to the defaults (inactive, purchasable) and
        // validates again.
        sharedPreferences.edit().clear().apply();
        activeInAppProductsCache.clear();
        purchasableInAppProductsCache.clear();
        activeSubscriptionsCache.clear();
        subscribableSubscriptionsCache.clear();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        // A null list or a non-OK response code, such as a user cancel, is ignored entirely.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Tokens of the purchases in this update; they select which owned purchases get
            // verified below.
            List<String> purchaseTokens = purchases.stream().map(Purchase::getPurchaseToken).collect(Collectors.toList());
            // Products of purchases in UNSPECIFIED_STATE lose their persisted flags at once, while
            // their memory entries stay as they are.
            purchases.stream().filter(purchase -> purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)
                    .flatMap(purchase -> purchase.getProducts().stream())
                    .forEach(this::removeCachedPurchase);
            // The update is not split by product type here, so both owned lists are queried and a
            // token match decides whether the in-app or the subscription verification runs. A
            // purchase absent from both owned lists is not verified.
            googleBillingService.getPurchases((purchasesResult, ownedPurchases) -> {
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ownedPurchases.stream().filter(purchase -> purchaseTokens.contains(purchase.getPurchaseToken()))
                            .forEach(purchase -> purchase.getProducts()
                                    .forEach(productId -> verifyInAppProductPurchaseOnBackend(productId, purchase)));
                }
            }, BillingClient.ProductType.INAPP);
            googleBillingService.getPurchases((purchasesResult, ownedPurchases) -> {
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ownedPurchases.stream().filter(purchase -> purchaseTokens.contains(purchase.getPurchaseToken()))
                            .forEach(purchase -> purchase.getProducts()
                                    .forEach(productId -> verifySubscriptionOnBackend(productId, purchase)));
                }
            }, BillingClient.ProductType.SUBS);
        }
    }

    @Override
    public void onInAppProductPurchaseUpdate(boolean active, boolean canPurchase, InAppProductPurchase inAppProductPurchase) {
        // Persists both flags before filling the memory maps. Later reads use the map, and after a
        // restart the persisted values take over.
        Log.d(TAG, "In-App Product purchase has been updated - " + inAppProductPurchase.getProductId() + (active ? " [ACTIVE]" : " [INACTIVE]"));
        updatePurchaseCache(active, canPurchase, inAppProductPurchase.getProductId());
        activeInAppProductsCache.put(inAppProductPurchase.getProductId(), active);
        purchasableInAppProductsCache.put(inAppProductPurchase.getProductId(), canPurchase);
    }

    @Override
    public void onInAppProductPurchaseDeactivation(String productId) {
        // Drops the persisted flags but records inactive and purchasable in memory. These equal
        // the read defaults, so answers stay the same after a restart, and no validation is
        // triggered while the entry exists.
        Log.d(TAG, "In-App Product purchase has been deactivated - " + productId);
        removeCachedPurchase(productId);
        activeInAppProductsCache.put(productId, false);
        purchasableInAppProductsCache.put(productId, true);
    }

    @Override
    public void onSubscriptionPurchaseUpdate(boolean active, boolean canPurchase, Subscription subscription) {
        Log.d(TAG, "Subscription has been updated - " + subscription.getProductId() + (active ? " [ACTIVE]" : " [INACTIVE]"));
        updatePurchaseCache(active, canPurchase, subscription.getProductId());
        activeSubscriptionsCache.put(subscription.getProductId(), active);
        subscribableSubscriptionsCache.put(subscription.getProductId(), canPurchase);
    }

    @Override
    public void onSubscriptionDeactivation(String productId) {
        // Subscription counterpart of onInAppProductPurchaseDeactivation.
        Log.d(TAG, "Subscription has been deactivated - " + productId);
        removeCachedPurchase(productId);
        activeSubscriptionsCache.put(productId, false);
        subscribableSubscriptionsCache.put(productId, true);
    }

    protected void updatePurchaseCache(boolean active, boolean canPurchase, String productId) {
        // apply() updates the preferences in memory at once and writes to disk in the background.
        sharedPreferences.edit().putBoolean(productId + ACTIVE_PREF_SUFFIX, active).putBoolean(productId + CAN_PURCHASE_PREF_SUFFIX, canPurchase).apply();
    }

    protected void removeCachedPurchase(String productId) {
        // Removes only the persisted pair and leaves the memory maps untouched. Reads fall back to
        // false and true only where no map entry exists.
        sharedPreferences.edit().remove(productId + ACTIVE_PREF_SUFFIX).remove(productId + CAN_PURCHASE_PREF_SUFFIX).apply();
    }

    /**
     * Any purchase Google reports whose state is not UNSPECIFIED_STATE (purchased or pending)
     * counts as owned, and all its products are removed before details are requested. A non-OK
     * result reaches the listener as a GoogleBillingException carrying Google's code and debug
     * message.
     */
    protected void getPurchasesFromGoogle(AvailableProductsResponseListener listener, String productType, List<String> productIdsToFetch) {
        googleBillingService.getPurchases((billingResult1, purchases1) -> {
            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                productIdsToFetch.removeAll(purchases1.stream().filter(purchase -> purchase.getPurchaseState() != Purchase.PurchaseState.UNSPECIFIED_STATE)
                        .flatMap(purchase -> purchase.getProducts().stream())
                        .collect(Collectors.toList()));
                getProductDetails(listener, productType, productIdsToFetch);
            } else {
                listener.onError(new GoogleBillingException(billingResult1.getResponseCode(), billingResult1.getDebugMessage()));
            }

        }, productType);
    }

    /**
     * An empty id list answers at once with an empty list and no Google call, for example when
     * every requested product is already owned. Otherwise the listener gets whatever details
     * Google returns for the ids.
     */
    protected void getProductDetails(AvailableProductsResponseListener listener, String productType, List<String> productIdsToFetch) {
        if (!productIdsToFetch.isEmpty()) {
            googleBillingService.getAvailableProducts((billingResult2, products) -> {
                if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onResponse(products);
                } else {
                    listener.onError(new GoogleBillingException(billingResult2.getResponseCode(), billingResult2.getDebugMessage()));
                }
            }, productType, productIdsToFetch.toArray(new String[0]));
        } else {
            listener.onResponse(Collections.emptyList());
        }
    }

    /**
     * Only the caller whose add succeeds starts work. Google is asked for purchases of this id,
     * and the first PURCHASED one is verified on the backend; pending ones are ignored. An
     * authorized user without one is looked up on the backend; otherwise the marker is released at
     * once, since no request follows.
     */
    protected void validateInAppProductPurchaseOnBackend(String productId) {
        if (currentlyFetchingInAppPurchases.add(productId)) {
            googleBillingService.getPurchase((billingResult1, purchases1) -> {
                Optional<Purchase> purchaseOpt = purchases1.stream().filter(purchase -> purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED).findFirst();
                if (purchaseOpt.isPresent()) {
                    verifyInAppProductPurchaseOnBackend(productId, purchaseOpt.get());
                } else if (authorizationService.isAuthorized()) {
                    getInAppProductPurchaseFromBackend(productId);
                } else {
                    currentlyFetchingInAppPurchases.remove(productId);
                }
            }, BillingClient.ProductType.INAPP, productId);
        }
    }

    /**
     * Subscription counterpart of the in-app validation, releasing currentlyFetchingSubscriptions
     * on the same paths.
     */
    protected void validateSubscriptionPurchaseOnBackend(String productId) {
        if (currentlyFetchingSubscriptions.add(productId)) {
            googleBillingService.getPurchase((billingResult1, purchases1) -> {
                Optional<Purchase> purchaseOpt = purchases1.stream().filter(purchase -> purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED).findFirst();
                if (purchaseOpt.isPresent()) {
                    verifySubscriptionOnBackend(productId, purchaseOpt.get());
                } else if (authorizationService.isAuthorized()) {
                    getSubscriptionFromBackend(productId);
                } else {
                    currentlyFetchingSubscriptions.remove(productId);
                }
            }, BillingClient.ProductType.SUBS, productId);
        }
    }

    /**
     * doFinally releases the in-flight marker on both success and error, and success only logs. On
     * failure, backend availability is checked, and the persisted flags are removed only when it
     * reports TRUE. They are kept when the answer is false or null.
     */
    protected void verifyInAppProductPurchaseOnBackend(String productId, Purchase purchase) {
        torvitecBillingService.verifyInAppProductPurchase(purchase.getPurchaseToken(), productId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> currentlyFetchingInAppPurchases.remove(productId))
                .subscribe(verifiedPurchase -> Log.d(TAG, "Purchase has been verified " + verifiedPurchase.getProductId()),
                        error -> {
                            Log.e(TAG, "Cannot verify purchase on backend", error);
                            torvitecBillingService.checkAvailability().observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(available -> {
                                        if (Boolean.TRUE.equals(available)) {
                                            removeCachedPurchase(productId);
                                        }
                                    });
                        });
    }

    /**
     * Only the token is sent for verification; productId serves for the marker and for cache
     * removal. The response is a list of subscriptions, logged as comma-joined ids, and failures
     * are handled as in verifyInAppProductPurchaseOnBackend.
     */
    protected void verifySubscriptionOnBackend(String productId, Purchase purchase) {
        torvitecBillingService.verifySubscriptionPurchase(purchase.getPurchaseToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> currentlyFetchingSubscriptions.remove(productId))
                .subscribe(subscriptions -> Log.d(TAG, "Subscription has been verified with "
                                + subscriptions.stream().map(Subscription::getProductId).collect(Collectors.joining(", "))),
                        error -> {
                            Log.e(TAG, "Cannot verify subscription on backend", error);
                            torvitecBillingService.checkAvailability().observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(available -> {
                                        if (Boolean.TRUE.equals(available)) {
                                            removeCachedPurchase(productId);
                                        }
                                    });
                        });
    }

    /**
     * Reached only from validation after a memory miss. A 404 means no backend purchase, so the
     * persisted flags are removed and the availability check is skipped. Other HTTP errors and
     * non-HTTP errors go on to the availability check, which removes the flags only when it
     * reports TRUE.
     */
    protected void getInAppProductPurchaseFromBackend(String productId) {
        torvitecBillingService.getInAppProductPurchase(productId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> currentlyFetchingInAppPurchases.remove(productId))
                .subscribe(purchase -> Log.d(TAG, "Purchase has been found on backend " + purchase.getProductId()),
                        error -> {
                            if (error instanceof HttpException) {
                                HttpException exception = (HttpException) error;
                                if (exception.code() == 404) {
                                    Log.d(TAG, "No purchase has been found on backend for " + productId);
                                    removeCachedPurchase(productId);
                                    return;
                                }
                                Log.e(TAG, "Cannot get purchase from backend - " + exception.message());
                            } else {
                                Log.d(TAG, "Cannot get purchase from backend - unknown error", error);
                            }
                            torvitecBillingService.checkAvailability().observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(available -> {
                                        if (Boolean.TRUE.equals(available)) {
                                            removeCachedPurchase(productId);
                                        }
                                    });
                        });
    }

    /**
     * Same as getInAppProductPurchaseFromBackend but for subscriptions, releasing
     * currentlyFetchingSubscriptions when done.
     */
    protected void getSubscriptionFromBackend(String productId) {
        torvitecBillingService.getSubscription(productId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> currentlyFetchingSubscriptions.remove(productId))
                .subscribe(subscription -> Log.d(TAG, "Subscription has been found on backend " + subscription.getProductId()),
                        error -> {
                            if (error instanceof HttpException) {
                                HttpException exception = (HttpException) error;
                                if (exception.code() == 404) {
                                    Log.d(TAG, "No subscription has been found on backend for " + productId);
                                    removeCachedPurchase(productId);
                                    return;
                                }
                                Log.e(TAG, "Cannot get subscription from backend - " + exception.message());
                            } else {
                                Log.d(TAG, "Cannot get subscription from backend - unknown error", error);
                            }
                            torvitecBillingService.checkAvailability().observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(available -> {
                                        if (Boolean.TRUE.equals(available)) {
                                            removeCachedPurchase(productId);
                                        }
                                    });
                        });
    }

}
