package pl.torvitec.google.play.billing.listeners;

/**
 * Callback for the purchase flow started by productId and type. Each method receives the Play
 * Billing response code of the failed step.
 */
public interface PurchaseFlowListener {

    /**
     * This method is fired when an error occurs during requesting user purchase screen
     */
    void handleLaunchFlowError(int responseCode);

    /**
     * This method is fired when an error occurs during requesting product details data
     * before launching purchase flow
     */
    void handleQueryProductDetailsError(int responseCode);

}
