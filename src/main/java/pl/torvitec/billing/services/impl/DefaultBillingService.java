/*
 * Handles in-app purchases and subscriptions on the Play Billing client by wrapping each call in a
 * BillingTask and passing it to the injected BillingConnectionManager, which supplies the client.
 * Buy flows, purchase queries and SKU detail queries go through executeBillingTask and report to
 * listeners. isSkuPurchased instead uses executeBillingTaskNow and caches its answer in a private
 * SharedPreferences file keyed by SKU. That cache is the fallback while the manager is not ready,
 * and onPurchasesUpdated prunes it. Both setters must be called first, since the methods use the
 * fields without null checks.
 */
package pl.torvitec.billing.services.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

import pl.torvitec.billing.managers.BillingConnectionManager;
import pl.torvitec.billing.services.BillingService;

/**
 * Default implementation of BillingService
 *
 */
public class DefaultBillingService implements BillingService, PurchasesUpdatedListener {

    /**
     * Name of the preferences file holding one boolean per SKU.
     */
    private static final String PREF = "GOOGLE_PLAY_BILLING";
    private BillingConnectionManager billingConnectionManager;
    private Context context;

    @Override
    public void launchBuyFlow(final Activity activity, final PurchaseFlowListener listener, String sku) {
        launchBillingFlow(activity, listener, sku, BillingClient.SkuType.INAPP);
    }

    @Override
    public void launchSubscribeFlow(final Activity activity, final PurchaseFlowListener listener, String sku) {
        launchBillingFlow(activity, listener, sku, BillingClient.SkuType.SUBS);
    }

    /**
     * The params are built on the caller's thread. The task launches the flow only when the
     * manager hands it a client, and passes the returned response code to the listener if one was
     * given.
     */
    @Override
    public void launchBillingFlow(final Activity activity, final PurchaseFlowListener listener, String sku, String itemsType) {
        final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(itemsType)
                .build();
        BillingConnectionManager.BillingTask billingTask = new BillingConnectionManager.BillingTask() {
            @Override
            public void execute(BillingClient billingClient) {
                int responseCode = billingClient.launchBillingFlow(activity, flowParams);
                if (listener != null) {
                    listener.onRunFlowResult(responseCode);
                }
            }
        };

        billingConnectionManager.executeBillingTask(billingTask);
    }

    @Override
    public void getInAppPurchases(PurchasesFetchResultListener listener) {
        getPurchases(BillingClient.SkuType.INAPP, listener);
    }

    @Override
    public void getSubscriptions(PurchasesFetchResultListener listener) {
        getPurchases(BillingClient.SkuType.SUBS, listener);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

        // Only USER_CANCELED with a non-null list changes anything: it removes each listed SKU's
        // cached flag, so while the manager is not ready that SKU reads as false. Other codes
        // leave the cache as it is.
        if (responseCode == BillingClient.BillingResponse.USER_CANCELED && purchases != null) {
            SharedPreferences.Editor preferences = context.getSharedPreferences(PREF,
                    Context.MODE_PRIVATE).edit();
            for (Purchase purchase : purchases) {
                preferences.remove(purchase.getSku());
            }
            preferences.apply();
        }
    }

    @Override
    public boolean isSkuPurchased(String sku) {
        return isSkuPurchased(sku, BillingClient.SkuType.INAPP);
    }

    @Override
    public boolean isSkuSubscribed(String sku) {
        return isSkuPurchased(sku, BillingClient.SkuType.SUBS);
    }

    /**
     * The cache key is the SKU alone, so an in-app product and a subscription with the same SKU
     * share one entry, and the latest query of either type overwrites it.
     */
    @Override
    public boolean isSkuPurchased(String sku, String type) {
        SharedPreferences preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // When the manager is not ready, the last cached answer is returned without a query; a SKU
        // never cached gives false.
        if (!billingConnectionManager.isReady()) {
            return preferences.getBoolean(sku, false);
        }
        // A one-element array lets the anonymous task hand back its answer, because it cannot
        // assign a local variable.
        final boolean[] result = new boolean[1];

        final String purchaseSku = sku;
        BillingConnectionManager.BillingTask billingTask = new BillingConnectionManager.BillingTask() {
            @Override
            public void execute(BillingClient billingClient) {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(type);
                if (purchasesResult != null && purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        if (purchaseSku.equals(purchase.getSku())) {
                            result[0] = true;
                            return;
                        }
                    }
                }
                result[0] = false;
            }
        };

        // The array is read as soon as this call returns, so the answer reflects the query only if
        // the task has run by then; otherwise the initial false is returned and cached.
        billingConnectionManager.executeBillingTaskNow(billingTask);
        boolean skuPurchased = result[0];
        preferences.edit().putBoolean(sku, skuPurchased).apply();
        return skuPurchased;
    }

    /**
     * The raw PurchasesResult is passed on whatever its response code; with a null listener the
     * query still runs and its result is dropped.
     */
    @Override
    public void getPurchases(String skuType, final PurchasesFetchResultListener listener) {

        final String type = skuType;
        BillingConnectionManager.BillingTask billingTask = new BillingConnectionManager.BillingTask() {
            @Override
            public void execute(BillingClient billingClient) {
                Purchase.PurchasesResult purchases = billingClient.queryPurchases(type);
                if (listener != null) {
                    listener.onPurchaseResult(purchases);
                }
            }
        };

        billingConnectionManager.executeBillingTask(billingTask);
    }

    @Override
    public void getInAppSkuDetails(SkuDetailsResponseListener skuDetailsListener, String... skuList) {
        getSkuDetails(skuDetailsListener, BillingClient.SkuType.INAPP, skuList);
    }

    @Override
    public void getSubscriptionSkuDetails(SkuDetailsResponseListener skuDetailsListener, String... skuList) {
        getSkuDetails(skuDetailsListener, BillingClient.SkuType.SUBS, skuList);
    }

    @Override
    public void getSkuDetails(final SkuDetailsResponseListener skuDetailsListener, final String skuType, final String... skuList) {
        // Calling with no SKUs gives an empty list, not null. The builder is built inside the
        // task, and results go straight to the given listener.
        final List<String> skuIds = Arrays.asList(skuList);
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuIds).setType(skuType);

        billingConnectionManager.executeBillingTask(new BillingConnectionManager.BillingTask() {
            @Override
            public void execute(BillingClient billingClient) {
                billingClient.querySkuDetailsAsync(params.build(), skuDetailsListener);
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBillingConnectionManager(BillingConnectionManager billingConnectionManager) {
        this.billingConnectionManager = billingConnectionManager;
    }
}
