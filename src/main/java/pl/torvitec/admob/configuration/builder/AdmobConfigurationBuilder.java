/*
 * Fluent builder that writes the ad switch and the ad view id under the same keys that
 * AdmobExtension and the lifecycle callbacks read. Each method returns this, so calls can be
 * chained.
 */
package pl.torvitec.admob.configuration.builder;

import static pl.torvitec.admob.AdmobExtension.ADMOB_AD_VIEW_ID_CONFIG_KEY;
import static pl.torvitec.admob.AdmobExtension.ADMOB_LOAD_AD_CONFIG_KEY;

import pl.torvitec.core.configuration.builder.impl.BaseConfigurationBuilder;

public class AdmobConfigurationBuilder extends BaseConfigurationBuilder {
    public AdmobConfigurationBuilder enableAds() {
        setProperty(ADMOB_LOAD_AD_CONFIG_KEY, true);
        return this;
    }

    public AdmobConfigurationBuilder disableAds() {
        setProperty(ADMOB_LOAD_AD_CONFIG_KEY, false);
        return this;
    }

    /**
     * Replaces the default adView id used in findViewById lookups.
     */
    public AdmobConfigurationBuilder setAdmobViewId(final int viewId) {
        setProperty(ADMOB_AD_VIEW_ID_CONFIG_KEY, viewId);
        return this;
    }
}
