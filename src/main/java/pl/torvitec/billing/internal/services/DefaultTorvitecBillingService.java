/*
 * Keeps the signed-in user's in-app purchases and subscriptions for this app in sync with the
 * billing backend. It caches one chosen record per product id and tells the listener delegate when
 * a record arrives or a product is reported gone. User-bound calls first get a fresh access token
 * from the authorization service and send it as a bearer header, while the verify calls also run
 * without a session. Each callback overload just subscribes to its Single counterpart on the main
 * thread. Successful results pass through the on-get handlers, which write the caches and notify
 * listeners, and failed single-product lookups drop that product's cache entry. Session events
 * drive the cache lifetime: login starts a full fetch and logout empties every cache and in-flight
 * set.
 */
package pl.torvitec.billing.internal.services;

import android.content.Context;
import android.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import pl.torvitec.auth.listeners.SessionListener;
import pl.torvitec.auth.services.AuthorizationService;
import pl.torvitec.billing.internal.listeners.TorvitecPurchaseUpdateListenerDelegate;
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener;
import pl.torvitec.billing.purchases.InAppProductPurchase;
import pl.torvitec.billing.purchases.Store;
import pl.torvitec.billing.purchases.Subscription;
import pl.torvitec.billing.services.TorvitecBillingApiService;
import pl.torvitec.billing.services.TorvitecBillingService;

import retrofit2.HttpException;

/**
 * Serves as the billing service and also as a session listener, so the authorization service it is
 * given calls back into userLoggedIn and userLoggedOut.
 */
public class DefaultTorvitecBillingService implements TorvitecBillingService, SessionListener {

    public static final String TAG = DefaultTorvitecBillingService.class.getName();

    protected TorvitecBillingApiService torvitecBillingApiService;
    protected Context context;
    protected AuthorizationService authorizationService;
    protected TorvitecPurchaseUpdateListenerDelegate torvitecPurchaseUpdateListenerDelegate;

    /**
     * Product ids with a background fetch started by getInAppProductPurchaseCached; Set.add
     * returning false is what stops a second fetch for the same id until a callback removes it.
     */
    protected Set<String> currentlyFetchingInAppPurchases = ConcurrentHashMap.newKeySet();
    /**
     * Same in-flight marker set, for getSubscriptionCached.
     */
    protected Set<String> currentlyFetchingSubscriptions = ConcurrentHashMap.newKeySet();
    /**
     * One purchase per product id: either the single record from a lookup or the one picked from a
     * list in onGetInAppProductPurchases. A concurrent map lets the cached getters read while Rx
     * callbacks write.
     */
    protected Map<String, InAppProductPurchase> inAppProductsCache = new ConcurrentHashMap<>();
    protected Map<String, Subscription> subscriptionsCache = new ConcurrentHashMap<>();

    public DefaultTorvitecBillingService(Context context, AuthorizationService authorizationService, TorvitecBillingApiService torvitecBillingApiService, TorvitecPurchaseUpdateListenerDelegate torvitecPurchaseUpdateListenerDelegate) {
        this.context = context;
        this.authorizationService = authorizationService;
        this.torvitecBillingApiService = torvitecBillingApiService;
        this.torvitecPurchaseUpdateListenerDelegate = torvitecPurchaseUpdateListenerDelegate;

        // Registering before the isAuthorized check means a session that starts later still
        // reaches userLoggedIn.
        this.authorizationService.registerSessionListener(this);
        if (this.authorizationService.isAuthorized()) {
            // An already active session gets its first fetch here. Anything thrown synchronously
            // while building those chains is ignored so construction still succeeds, and
            // asynchronous failures are only logged inside userLoggedIn.
            try {
                userLoggedIn();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    @Override
    public void userLoggedIn() {
        Log.d(TAG, "Fetching user subscriptions and purchases from Torvitec Billing...");
        // Passing true and no status values requests this package's purchases without a status
        // filter. The emitted list is only logged, because doOnSuccess has already filled the
        // cache and notified listeners.
        getInAppProductPurchases(true)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(inAppProductPurchases -> Log.d(TAG, "Purchases have been fetched from Torvitec Billing"), e -> Log.e(TAG, "Cannot fetch purchases from Torvitec Billing", e));
        // The two fetches are subscribed independently, so one failing does not stop the other.
        getSubscriptions(true)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriptions -> Log.d(TAG, "Subscriptions have been fetched from Torvitec Billing"), e -> Log.e(TAG, "Cannot fetch subscriptions from Torvitec Billing", e));
    }

    @Override
    public void userLoggedOut() {
        // Clearing the in-flight markers too lets the cached getters start new fetches straight
        // away after the next login.
        this.inAppProductsCache.clear();
        this.subscriptionsCache.clear();
        this.currentlyFetchingInAppPurchases.clear();
        this.currentlyFetchingSubscriptions.clear();
    }

    @Override
    public Single<Boolean> checkAvailability() {
        // Any successful health-check response maps to true and any error to false, so the
        // returned Single never fails.
        return torvitecBillingApiService.healthCheck().map(s -> {
            return true;
        }).onErrorReturnItem(false);
    }

    @Override
    public void verifyInAppProductPurchase(String productId, String purchaseToken, PurchaseResponseCallback<InAppProductPurchase> callback) {
        // Both subscribing and observing are on the Android main thread, so the callback runs
        // there; every callback overload below wraps its Single the same way.
        verifyInAppProductPurchase(productId, purchaseToken)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleSuccess, callback::handleException);
    }

    @Override
    public Single<InAppProductPurchase> verifyInAppProductPurchase(String productId, String purchaseToken) {
        // With a session the token goes out as a bearer header. Without one, the same request for
        // the Google Play store and this app's package is sent with null authorization, so
        // verifying needs no login. Both branches cache the result and notify listeners.
        if (authorizationService.isAuthorized()) {
            return authorizationService.getFreshAccessToken()
                    .flatMap(token -> torvitecBillingApiService.verifyInAppProductPurchase(productId, purchaseToken, Store.GOOGLEPLAY, context.getPackageName(), getOptionalAuthorization(token)))
                    .doOnSuccess(this::onGetInAppProductPurchase);
        } else {
            return torvitecBillingApiService.verifyInAppProductPurchase(productId, purchaseToken, Store.GOOGLEPLAY, context.getPackageName(), null)
                    .doOnSuccess(this::onGetInAppProductPurchase);
        }
    }

    @Override
    public void claimInAppProductPurchase(String purchaseToken, PurchaseResponseCallback<InAppProductPurchase> callback) {
        claimInAppProductPurchase(purchaseToken)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleSuccess, callback::handleException);
    }

    @Override
    public Single<InAppProductPurchase> claimInAppProductPurchase(String purchaseToken) {
        // Unlike verify, claiming has no unauthenticated branch: the request is always built with
        // a bearer header from getFreshAccessToken.
        return authorizationService.getFreshAccessToken()
                .flatMap(token -> torvitecBillingApiService.claimInAppProductPurchase(getAuthorization(token), purchaseToken))
                .doOnSuccess(this::onGetInAppProductPurchase);
    }

    @Override
    public void getInAppProductPurchases(PurchaseResponseCallback<Collection<InAppProductPurchase>> callback, boolean includePackageName, InAppProductPurchase.PurchaseStatus... purchaseStatuses) {
        getInAppProductPurchases(includePackageName, purchaseStatuses)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleSuccess, callback::handleException);
    }

    @Override
    public Single<Collection<InAppProductPurchase>> getInAppProductPurchases(boolean includePackageName, InAppProductPurchase.PurchaseStatus... purchaseStatuses) {
        // includePackageName true sends this app's package name and false sends null in its place;
        // the status varargs are forwarded unchanged.
        return authorizationService.getFreshAccessToken()
                .flatMap(t -> torvitecBillingApiService.getInAppProductPurchases(getAuthorization(t), includePackageName ? context.getPackageName() : null, purchaseStatuses))
                .doOnSuccess(this::onGetInAppProductPurchases);
    }

    @Override
    public void getInAppProductPurchase(String productId, PurchaseResponseCallback<InAppProductPurchase> callback) {
        getInAppProductPurchase(productId)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleSuccess, callback::handleException);
    }

    @Override
    public Single<InAppProductPurchase> getInAppProductPurchase(String productId) {
        // Passes false, so this overload never uses the cache and always makes the request.
        return getInAppProductPurchase(productId, false);
    }

    @Override
    public Single<InAppProductPurchase> getInAppProductPurchase(String productId, boolean shouldLookInCache) {
        InAppProductPurchase productPurchase = inAppProductsCache.get(productId);
        // A cache hit returns the stored purchase with no request and no listener notification.
        // When shouldLookInCache is false, a successful request still overwrites the entry.
        if (shouldLookInCache && productPurchase != null) {
            return Single.fromSupplier(() -> productPurchase);
        }
        // On failure onErrorInAppProductPurchase drops the entry and reports a 404 as a
        // deactivation. On success the fresh record replaces the entry and listeners are notified.
        return authorizationService.getFreshAccessToken()
                .flatMap(token -> torvitecBillingApiService.getInAppProductPurchase(getAuthorization(token), productId))
                .doOnError(e -> this.onErrorInAppProductPurchase(productId, e))
                .doOnSuccess(this::onGetInAppProductPurchase);
    }

    @Override
    public InAppProductPurchase getInAppProductPurchaseCached(String productId) {
        // Returns the cached value at once, which is null on a miss. The fetch started below
        // reports its result only through the cache and the listener delegate, so a caller needing
        // the value must listen for updates or call again.
        InAppProductPurchase productPurchase = inAppProductsCache.get(productId);
        // The add succeeds only for the first caller that misses on this id, so repeated calls
        // while a fetch is pending start no extra requests. Both callback paths remove the id so a
        // later miss can fetch again.
        if (productPurchase == null && currentlyFetchingInAppPurchases.add(productId)) {
            getInAppProductPurchase(productId, new TorvitecBillingService.PurchaseResponseCallback<InAppProductPurchase>() {
                @Override
                public void handleSuccess(InAppProductPurchase data) {
                    currentlyFetchingInAppPurchases.remove(productId);
                }

                @Override
                public void handleException(Throwable throwable) {
                    currentlyFetchingInAppPurchases.remove(productId);
                    onErrorInAppProductPurchase(productId, throwable);
                }
            });
        }
        return productPurchase;
    }

    @Override
    public void verifySubscriptionPurchase(String purchaseToken, PurchaseResponseCallback<Collection<Subscription>> callback) {
        verifySubscriptionPurchase(purchaseToken)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleSuccess, callback::handleException);
    }

    @Override
    public Single<Collection<Subscription>> verifySubscriptionPurchase(String purchaseToken) {
        // Same split as the in-app verify, but the response is a collection handled by
        // onGetSubscriptions, which may cache several products at once.
        if (authorizationService.isAuthorized()) {
            return authorizationService.getFreshAccessToken()
                    .flatMap(token -> torvitecBillingApiService.verifySubscription(purchaseToken, Store.GOOGLEPLAY, context.getPackageName(), getOptionalAuthorization(token)))
                    .doOnSuccess(this::onGetSubscriptions);
        } else {
            return torvitecBillingApiService.verifySubscription(purchaseToken, Store.GOOGLEPLAY, context.getPackageName(), null)
                    .doOnSuccess(this::onGetSubscriptions);
        }
    }

    @Override
    public void claimSubscriptionPurchase(String purchaseToken, PurchaseResponseCallback<Collection<Subscription>> callback) {
        claimSubscriptionPurchase(purchaseToken)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleSuccess, callback::handleException);
    }

    @Override
    public Single<Collection<Subscription>> claimSubscriptionPurchase(String purchaseToken) {
        return authorizationService.getFreshAccessToken()
                .flatMap(token -> torvitecBillingApiService.claimSubscription(getAuthorization(token), purchaseToken))
                .doOnSuccess(this::onGetSubscriptions);
    }

    @Override
    public void getSubscriptions(PurchaseResponseCallback<Collection<Subscription>> callback, boolean includePackageName, Subscription.SubscriptionStatus... subscriptionStatuses) {
        getSubscriptions(includePackageName, subscriptionStatuses)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleSuccess, callback::handleException);
    }

    @Override
    public Single<Collection<Subscription>> getSubscriptions(boolean includePackageName, Subscription.SubscriptionStatus... subscriptionStatuses) {
        // includePackageName and the status varargs are handled as in getInAppProductPurchases.
        return authorizationService.getFreshAccessToken()
                .flatMap(token -> torvitecBillingApiService.getSubscriptions(getAuthorization(token), includePackageName ? context.getPackageName() : null, subscriptionStatuses))
                .doOnSuccess(this::onGetSubscriptions);
    }

    @Override
    public void getSubscription(String productId, PurchaseResponseCallback<Subscription> callback) {
        this.getSubscription(productId)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleSuccess, callback::handleException);
    }

    @Override
    public Single<Subscription> getSubscription(String productId) {
        return getSubscription(productId, false);
    }

    @Override
    public Single<Subscription> getSubscription(String productId, boolean shouldLookInCache) {
        Subscription subscription = subscriptionsCache.get(productId);
        // A cached subscription is reused when it is not active, or when it is active and its
        // expire date is still in the future. An active one whose expire date is an hour past
        // fails both tests and is fetched again.
        if (shouldLookInCache && subscription != null && (!subscription.isActive() || subscription.getExpireDate().after(new Date()))) {
            return Single.fromSupplier(() -> subscription);
        }
        return authorizationService.getFreshAccessToken()
                .flatMap(token -> torvitecBillingApiService.getSubscription(getAuthorization(token), productId))
                .doOnError(e -> this.onErrorSubscription(productId, e))
                .doOnSuccess(this::onGetSubscription);
    }

    @Override
    public Subscription getSubscriptionCached(String productId) {
        Subscription subscription = subscriptionsCache.get(productId);
        // Uses the inverse of the reuse test in getSubscription: a missing entry, or an active one
        // past its expire date, triggers one deduplicated background refresh. The stale or null
        // value is still returned right away.
        if ((subscription == null || (subscription.isActive() && subscription.getExpireDate().before(new Date()))) && currentlyFetchingSubscriptions.add(productId)) {
            getSubscription(productId, new PurchaseResponseCallback<Subscription>() {
                @Override
                public void handleSuccess(Subscription data) {
                    currentlyFetchingSubscriptions.remove(productId);
                }

                @Override
                public void handleException(Throwable throwable) {
                    currentlyFetchingSubscriptions.remove(productId);
                    onErrorSubscription(productId, throwable);
                }
            });
        }
        return subscription;
    }

    @Override
    public void registerPurchaseUpdateListener(TorvitecPurchaseUpdateListener listener) {
        torvitecPurchaseUpdateListenerDelegate.registerListener(listener);
    }

    @Override
    public void unregisterPurchaseUpdateListener(TorvitecPurchaseUpdateListener listener) {
        torvitecPurchaseUpdateListenerDelegate.unregisterListener(listener);
    }

    protected String getAuthorization(String accessToken) {
        // Builds the bearer header value; the token abc gives "Bearer abc".
        return "Bearer " + accessToken;
    }

    protected String getOptionalAuthorization(String accessToken) {
        // A null token yields a null header rather than the text "Bearer null".
        if (accessToken != null) {
            return getAuthorization(accessToken);
        } else {
            return null;
        }
    }

    protected void onGetInAppProductPurchases(Collection<InAppProductPurchase> inAppProductPurchases) {
        // A response can hold several records for one product, so grouping by product id lets
        // exactly one per product be chosen for the cache.
        inAppProductPurchases
                .stream()
                .collect(Collectors.groupingBy(InAppProductPurchase::getProductId))
                .forEach((productId, productPurchases) -> {
                    // Takes the first active record in response order. Failing that, it takes the
                    // first one not consumed, and failing that, the one with the latest purchase
                    // date. Two consumed, inactive records of one product therefore leave the
                    // newer one cached.
                    InAppProductPurchase inAppProductPurchase = productPurchases
                            .stream()
                            .filter(InAppProductPurchase::isActive)
                            .findFirst()
                            .orElseGet(() ->
                                    productPurchases
                                            .stream()
                                            .filter(purchase -> !purchase.isConsumed())
                                            .findFirst()
                                            .orElseGet(() -> productPurchases
                                                    .stream()
                                                    .max(Comparator.comparing(InAppProductPurchase::getPurchaseDate))
                                                    .orElse(null)));
                    if (inAppProductPurchase != null) {
                        // This only puts, so products missing from the response keep any earlier
                        // cache entry.
                        inAppProductsCache.put(productId, inAppProductPurchase);
                        notifyListenersInAppProductPurchase(inAppProductPurchase);
                    }
                });
    }

    protected void onGetInAppProductPurchase(InAppProductPurchase inAppProductPurchase) {
        // A single record replaces the entry with no selection, unlike the list handler.
        inAppProductsCache.put(inAppProductPurchase.getProductId(), inAppProductPurchase);
        notifyListenersInAppProductPurchase(inAppProductPurchase);
    }

    protected void onErrorInAppProductPurchase(String productId, Throwable throwable) {
        inAppProductsCache.remove(productId);
        // Only an HTTP 404 counts as the product being gone. Other errors, such as a network
        // failure, just drop the cache entry without telling listeners.
        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 404) {
            notifyListenersInAppProductPurchaseDeactivation(productId);
        }
    }

    protected void onGetSubscriptions(Collection<Subscription> subscriptions) {
        subscriptions
                .stream()
                .collect(Collectors.groupingBy(Subscription::getProductId))
                .forEach((productId, subscriptionList) -> {
                    // Prefers the first active subscription, else the one with the latest expire
                    // date, so two expired records keep the one that expired later.
                    Subscription subscription = subscriptionList
                            .stream()
                            .filter(Subscription::isActive)
                            .findFirst()
                            .orElseGet(() -> subscriptionList
                                    .stream()
                                    .max(Comparator.comparing(Subscription::getExpireDate))
                                    .orElse(null));
                    if (subscription != null) {
                        subscriptionsCache.put(productId, subscription);
                        notifyListenersSubscription(subscription);
                    }
                });
    }

    protected void onGetSubscription(Subscription subscription) {
        subscriptionsCache.put(subscription.getProductId(), subscription);
        notifyListenersSubscription(subscription);
    }

    protected void onErrorSubscription(String productId, Throwable throwable) {
        subscriptionsCache.remove(productId);
        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 404) {
            notifyListenersSubscriptionDeactivation(productId);
        }
    }

    protected void notifyListenersInAppProductPurchase(InAppProductPurchase inAppProductPurchase) {
        // The second flag marks the purchase as finished: it is true when the purchase is consumed
        // or its status is CANCELED.
        torvitecPurchaseUpdateListenerDelegate.onInAppProductPurchaseUpdate(
                inAppProductPurchase.isActive(),
                inAppProductPurchase.isConsumed() || inAppProductPurchase.getStatus().equals(InAppProductPurchase.PurchaseStatus.CANCELED),
                inAppProductPurchase
        );
    }

    protected void notifyListenersSubscription(Subscription subscription) {
        // The second flag is true only for status EXPIRED, so any other inactive status reports
        // false.
        torvitecPurchaseUpdateListenerDelegate.onSubscriptionPurchaseUpdate(
                subscription.isActive(),
                subscription.getStatus() == Subscription.SubscriptionStatus.EXPIRED,
                subscription
        );
    }

    protected void notifyListenersInAppProductPurchaseDeactivation(String productId) {
        torvitecPurchaseUpdateListenerDelegate.onInAppProductPurchaseDeactivation(productId);
    }

    protected void notifyListenersSubscriptionDeactivation(String productId) {
        torvitecPurchaseUpdateListenerDelegate.onSubscriptionDeactivation(productId);
    }

}
