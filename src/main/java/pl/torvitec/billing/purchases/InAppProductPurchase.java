package pl.torvitec.billing.purchases;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import java.util.Date;

/**
 * A one-time (in-app) product purchase as the Torvitec Billing backend returns it.
 */
public class InAppProductPurchase {

    private String productId;
    private PurchaseStatus status;
    private Date purchaseDate;
    private boolean active;
    private boolean consumed;

    public String getProductId() {
        return productId;
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isConsumed() {
        return consumed;
    }

    /**
     * UNKNOWN is Jackson's fallback for status names this client does not know.
     */
    public enum PurchaseStatus {
        ACTIVE, CANCELED, PENDING, @JsonEnumDefaultValue UNKNOWN
    }
}
