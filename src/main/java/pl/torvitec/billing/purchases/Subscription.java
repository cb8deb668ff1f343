package pl.torvitec.billing.purchases;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import java.util.Date;

/**
 * A subscription as the Torvitec Billing backend returns it. The backend decides {@code active};
 * it is not worked out here from the expire date.
 */
public class Subscription {

    private String productId;
    private String basePlanId;
    private SubscriptionStatus status;
    private Store store;
    private Date expireDate;
    private boolean active;

    public String getProductId() {
        return productId;
    }

    /**
     * The Google Play base plan the subscription was bought with, e.g. a monthly or annual plan.
     */
    public String getBasePlanId() {
        return basePlanId;
    }

    public SubscriptionStatus getStatus() {
        return status;
    }

    public Store getStore() {
        return store;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * UNKNOWN is Jackson's fallback for status names this client does not know.
     */
    public enum SubscriptionStatus {
        ACTIVE, EXPIRED, @JsonEnumDefaultValue UNKNOWN
    }
}
