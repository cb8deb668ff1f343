/* Stand-in for Google Play Billing's client (com.android.billingclient.api, 5.x-7.x API shape): a plain
 * stand-in that never reaches Google Play. It answers unpaid: product details come from the small
 * catalogue of TestBillingStore (empty unless a test fills it), purchase queries return only purchases a
 * test added through TestBillingStore.addPurchase, and every billing flow ends USER_CANCELED.
 * Callbacks are delivered on the main looper, after the call returns, as Play delivers them. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class built directly by its Builder in this stub, whereas Play Billing's
 * BillingClient is abstract and its builder returns an internal implementation.
 */
public class BillingClient {

    /**
     * Six codes, as constants of a final class; Play Billing declares BillingResponseCode as an
     * annotation interface with more codes, such as ERROR and BILLING_UNAVAILABLE.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /**
     * Also a final class here, where Play Billing declares ConnectionState, like ProductType, as
     * an annotation interface.
     */
    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;

        private ConnectionState() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            BillingClient client = new BillingClient(listener);
            TestBillingStore.register(client);
            return client;
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public void startConnection(BillingClientStateListener listener) {
        if (connectionState == ConnectionState.CONNECTED) {
            post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "")));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        post(() -> {
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
        TestBillingStore.unregister(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = TestBillingStore.findProduct(product.getProductId(), product.getProductType());
            if (details != null) {
                found.add(details);
            }
        }
        post(() -> listener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = TestBillingStore.purchasesOfType(params.getProductType());
        post(() -> listener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Opens no purchase screen: the flow "launches" (OK) and then the user backs out, so the
     * purchases listener receives USER_CANCELED with no purchases. Nothing is ever bought here.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
            ProductDetails details = item.getProductDetails();
            if (TestBillingStore.findProduct(details.getProductId(), details.productType) == null) {
                return BillingResult.of(BillingResponseCode.ITEM_UNAVAILABLE, "Product not in the catalogue");
            }
            if (TestBillingStore.owns(details.getProductId())) {
                return BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
            }
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        boolean acknowledged = TestBillingStore.acknowledge(params.getPurchaseToken());
        BillingResult result = acknowledged
                ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /** Called by TestBillingStore.addPurchase: the new purchase reaches the listener as Play sends it. */
    void deliverPurchase(Purchase purchase) {
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), purchases));
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
