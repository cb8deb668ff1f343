/*
 * Answers yes when the billing service reports the SKU stored under the configuration key
 * "sku.remove.ads" as an active in-app product; the Void input is ignored, and both setters must
 * be called before makeDecision.
 */
package pl.torvitec.billing.strategies;

import pl.torvitec.billing.services.BillingService;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.enhancers.YesNoStrategist;

/**
 * Decides whether ads are disabled by checking if the remove-ads SKU is purchased
 *
 */
public class DisableAdsStrategy extends YesNoStrategist<Void> {

    private Configuration configuration;
    private BillingService billingService;

    @Override
    public Boolean makeDecision(Void input) {
        return billingService.isInAppProductActive(configuration.getString("sku.remove.ads"));
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setBillingService(BillingService billingService) {
        this.billingService = billingService;
    }
}
