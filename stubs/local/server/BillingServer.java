/* Stand-in for the billing back end that pl.torvitec.billing.services.TorvitecBillingApiService calls through
 * Retrofit (same "apiBaseUrl" as the sync server: start one with the other, e.g. sync.start(billing)).
 * It answers unpaid. The only purchases it knows are those a test made through the Play Billing stand-in
 * (com.android.billingclient.api.TestBillingStore.addPurchase): verifying or claiming such a purchase token
 * answers it as active (a claim, or a verify with a valid Bearer token of the OpenIdServer, ties it to that
 * user, and another user's claim of it is refused with 409); the user's purchase and subscription queries
 * list only the purchases tied to them that TestBillingStore still holds. Any other token or product is not
 * found (404). */
package local.server;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBillingStore;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class BillingServer extends LocalServer {

    private static final String PREFIX = "/billing/";

    private final OpenIdServer openId;
    /** purchase token -> the user it is tied to */
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    /** purchase token -> when this back end first saw it */
    private final Map<String, Date> firstSeen = new ConcurrentHashMap<>();

    public BillingServer(OpenIdServer openId) {
        this.openId = openId;
    }

    @Override
    protected void mount(HttpServer server) {
        server.createContext(PREFIX, guarded(this::handle));
    }

    private void handle(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange);
        if (path.length == 1 && path[0].equals("health")) {
            send(exchange, 200, Map.of("status", "ok"));
            return;
        }
        if (path.length < 3 || !path[0].equals("v1") || !path[1].equals("purchases")) {
            error(exchange, 404, "not_found");
            return;
        }
        String token = bearer(exchange);
        String userId = openId.userIdFor(token);
        if (token != null && userId == null) {
            error(exchange, 401, "unauthorized");
            return;
        }
        // verify/{subscriptions|inapps}/{purchaseToken}, claim/{subscriptions|inapps}/{purchaseToken}
        if (path.length == 5 && method.equals("POST") && (path[2].equals("verify") || path[2].equals("claim"))) {
            if (path[2].equals("claim") && userId == null) {
                error(exchange, 401, "unauthorized");
                return;
            }
            boolean subscription = path[3].equals("subscriptions");
            Purchase purchase = TestBillingStore.issuedPurchase(path[4], type(subscription));
            String productId = query.get("productId");
            if (purchase == null || !(subscription || path[3].equals("inapps"))
                    || (productId != null && !purchase.getProducts().contains(productId))) {
                error(exchange, 404, "purchase_not_found");
                return;
            }
            String owner = userId == null ? null : owners.putIfAbsent(purchase.getPurchaseToken(), userId);
            if (owner != null && !owner.equals(userId)) {
                error(exchange, 409, "purchase_claimed_by_another_user");
                return;
            }
            send(exchange, 200, subscription ? List.of(json(purchase, true)) : json(purchase, false));
            return;
        }
        // subscriptions[/{productId}], inapps[/{productId}]
        boolean subscription = path[2].equals("subscriptions");
        if (method.equals("GET") && path.length <= 4 && (subscription || path[2].equals("inapps"))) {
            if (userId == null) {
                error(exchange, 401, "unauthorized");
                return;
            }
            List<ObjectNode> found = new ArrayList<>();
            for (Map.Entry<String, String> owner : owners.entrySet()) {
                Purchase purchase = TestBillingStore.issuedPurchase(owner.getKey(), type(subscription));
                if (purchase != null && owner.getValue().equals(userId)
                        && (path.length == 3 || purchase.getProducts().contains(path[3]))) {
                    found.add(json(purchase, subscription));
                }
            }
            if (path.length == 3) {
                send(exchange, 200, found);
            } else if (found.isEmpty()) {
                error(exchange, 404, "purchase_not_found");
            } else {
                send(exchange, 200, found.get(0));
            }
            return;
        }
        error(exchange, 404, "not_found");
    }

    private static String type(boolean subscription) {
        return subscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /** A Subscription or InAppProductPurchase (pl.torvitec.billing.purchases) as the app reads it. */
    private ObjectNode json(Purchase purchase, boolean subscription) {
        Date since = firstSeen.computeIfAbsent(purchase.getPurchaseToken(), t -> new Date());
        ObjectNode node = MAPPER.createObjectNode()
                .put("productId", purchase.getProducts().get(0))
                .put("status", "ACTIVE")
                .put("active", true);
        if (subscription) {
            node.put("store", "GOOGLEPLAY");
            node.set("expireDate", MAPPER.valueToTree(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))));
        } else {
            node.put("consumed", false);
            node.set("purchaseDate", MAPPER.valueToTree(since));
        }
        return node;
    }
}
