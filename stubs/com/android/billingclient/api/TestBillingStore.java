/* Test hook of the Google Play Billing stand-in (not part of the real library). It holds what "Play"
 * knows in this process: a small product catalogue and the purchases a test has made. Only test code
 * may call it; no class of the app calls it, so the app itself always runs unpaid.
 *  - addSubscriptionOffer / addInAppProduct fill the catalogue that queryProductDetailsAsync answers from.
 *  - addPurchase is the one way to pay: afterwards queryPurchasesAsync returns the purchase and every
 *    live BillingClient's PurchasesUpdatedListener receives (OK, [purchase]) on the main looper.
 *  - issuedPurchase lets the billing back-end stand-in (local.server.BillingServer) answer for those
 *    purchases only.
 *  - reset empties the catalogue and the purchases and forgets the clients built so far (the state is
 *    static, so tests sharing a JVM call it between tests). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class TestBillingStore {

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Set<BillingClient> clients = Collections.newSetFromMap(new WeakHashMap<>());

    private TestBillingStore() {
    }

    /** A pricing phase for addSubscriptionOffer, e.g. phase("PLN 9.99", 9_990_000L, "P1M"). */
    public static ProductDetails.PricingPhase phase(String formattedPrice, long priceAmountMicros, String billingPeriod) {
        return new ProductDetails.PricingPhase(formattedPrice, priceAmountMicros, billingPeriod);
    }

    /**
     * Adds an offer of a subscription (creating the subscription on first use). offerId is null for
     * the base plan itself; the last phase is the recurring price. Returns the generated offer token.
     */
    public static synchronized String addSubscriptionOffer(String productId, String basePlanId, String offerId,
                                                           ProductDetails.PricingPhase... phases) {
        ProductDetails details = product(productId, BillingClient.ProductType.SUBS);
        String offerToken = "offer-token-" + basePlanId + (offerId == null ? "" : "-" + offerId);
        details.addOffer(new ProductDetails.SubscriptionOfferDetails(basePlanId, offerId, offerToken, Arrays.asList(phases)));
        return offerToken;
    }

    /** Adds an in-app (one-time) product to the catalogue. */
    public static synchronized void addInAppProduct(String productId) {
        product(productId, BillingClient.ProductType.INAPP);
    }

    /**
     * The test's purchase: the product is bought (PURCHASED, not yet acknowledged). Queries return it
     * from now on and every registered PurchasesUpdatedListener receives it, as after a Play purchase.
     */
    public static Purchase addPurchase(String productId, String productType) {
        Purchase purchase = new Purchase(productId, productType, "test-token-" + UUID.randomUUID(),
                Purchase.PurchaseState.PURCHASED);
        List<BillingClient> notified;
        synchronized (TestBillingStore.class) {
            purchases.add(purchase);
            notified = new ArrayList<>(clients);
        }
        for (BillingClient client : notified) {
            client.deliverPurchase(purchase);
        }
        return purchase;
    }

    /** Empties the catalogue and the purchases and forgets the clients built so far. */
    public static synchronized void reset() {
        catalogue.clear();
        purchases.clear();
        clients.clear();
    }

    private static ProductDetails product(String productId, String productType) {
        ProductDetails details = catalogue.get(productId);
        if (details == null) {
            details = new ProductDetails(productId, productType);
            catalogue.put(productId, details);
        } else if (!details.productType.equals(productType)) {
            throw new IllegalArgumentException(productId + " is already in the catalogue as " + details.productType);
        }
        return details;
    }

    /**
     * For the billing back-end stand-in (local.server.BillingServer): the purchase of this type ("subs" or
     * "inapp") that addPurchase issued with this token, or null.
     */
    public static synchronized Purchase issuedPurchase(String purchaseToken, String productType) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken) && purchase.productType.equals(productType)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized void register(BillingClient client) {
        clients.add(client);
    }

    static synchronized void unregister(BillingClient client) {
        clients.remove(client);
    }

    static synchronized ProductDetails findProduct(String productId, String productType) {
        ProductDetails details = catalogue.get(productId);
        return details != null && details.productType.equals(productType) ? details : null;
    }

    static synchronized List<Purchase> purchasesOfType(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.productType.equals(productType)) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized boolean owns(String productId) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.markAcknowledged();
                return true;
            }
        }
        return false;
    }
}
