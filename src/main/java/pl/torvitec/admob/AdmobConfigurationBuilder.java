/*
 * Collects AdMob settings into a TorvitecConfiguration through chained setters, each writing one
 * AdmobExtension key and returning this builder. The configuration starts empty, is created from a
 * context plus a raw resource id or name, or is swapped in by use(). build() hands back that same
 * object, so setter calls made afterwards still change it.
 */
package pl.torvitec.admob;

import android.content.Context;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import java.io.IOException;

import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.ConfigurationBuilder;

public class AdmobConfigurationBuilder implements ConfigurationBuilder {

    private TorvitecConfiguration configuration;

    public static AdmobConfigurationBuilder adMob() {
        return new AdmobConfigurationBuilder();
    }

    public AdmobConfigurationBuilder() {
        configuration = new TorvitecConfiguration();
    }

    public AdmobConfigurationBuilder(Context context, @RawRes int resId) {
        configuration = new TorvitecConfiguration(context, resId);
    }

    public AdmobConfigurationBuilder(Context context, String name) throws IOException {
        configuration = new TorvitecConfiguration(context, name);
    }

    @Override
    public AdmobConfigurationBuilder use(Configuration configuration) {
        // The cast throws ClassCastException for any other Configuration type, and later setters
        // write into the passed object itself.
        this.configuration = (TorvitecConfiguration) configuration;
        return this;
    }

    @Override
    public Configuration build() {
        return configuration;
    }

    public AdmobConfigurationBuilder appId(String appId) {
        configuration.setString(AdmobExtension.CONFIG_ADMOB_APP_ID, appId);
        return this;
    }

    public AdmobConfigurationBuilder testDevices(String... testDeviceIds) {
        // Ids are stored as one comma-joined string, so testDevices("a", "b") stores "a,b".
        configuration.setString(AdmobExtension.CONFIG_ADMOB_TEST_DEVICE_IDS, TextUtils.join(",", testDeviceIds));
        return this;
    }


    public AdmobConfigurationBuilder useEmulatorAsTestDevice() {
        // Both emulator methods write the same key, so whichever runs last wins.
        configuration.setBoolean(AdmobExtension.CONFIG_ADMOB_TEST_EMULATOR, true);
        return this;
    }

    public AdmobConfigurationBuilder useEmulatorAsNormalDevice() {
        configuration.setBoolean(AdmobExtension.CONFIG_ADMOB_TEST_EMULATOR, false);
        return this;
    }

    public AdmobConfigurationBuilder disableAdsStrategy(String strategyName) {
        configuration.setString(AdmobExtension.CONFIG_ADMOB_DISABLE_ADS_STRATEGY_NAME, strategyName);
        return this;
    }
}
