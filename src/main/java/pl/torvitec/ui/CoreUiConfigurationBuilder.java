/*
 * Fluent builder that fills a TorvitecConfiguration with the keys defined in CoreUiExtension,
 * which cover About-screen links and sharing plus the simple-settings mode. Each setter writes one
 * key into the held configuration and returns the builder so calls chain. build hands back that
 * same held object. The builder can start from an empty configuration, one loaded from a raw
 * resource or file path, or one passed to use. Values set before use stay on the replaced object
 * and do not reach build.
 */
package pl.torvitec.ui;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.IOException;

import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.ConfigurationBuilder;

import static pl.torvitec.ui.CoreUiExtension.CONFIG_ABOUT_DEVELOPER_EMAIL;
import static pl.torvitec.ui.CoreUiExtension.CONFIG_ABOUT_FACEBOOK_ID;
import static pl.torvitec.ui.CoreUiExtension.CONFIG_ABOUT_GOOGLE_PLUS_ID;
import static pl.torvitec.ui.CoreUiExtension.CONFIG_ABOUT_INSTAGRAM_ID;
import static pl.torvitec.ui.CoreUiExtension.CONFIG_ABOUT_SHARE_APP;
import static pl.torvitec.ui.CoreUiExtension.CONFIG_ABOUT_SITE_URL;
import static pl.torvitec.ui.CoreUiExtension.CONFIG_ABOUT_TWITTER_ID;
import static pl.torvitec.ui.CoreUiExtension.CONFIG_ABOUT_YOUTUBE_ID;
import static pl.torvitec.ui.CoreUiExtension.CONFIG_SETTINGS_SIMPLE;

public class CoreUiConfigurationBuilder implements ConfigurationBuilder {

    /**
     * The single target that every setter writes into and that build returns.
     */
    private TorvitecConfiguration configuration;

    /**
     * Same as the no-argument constructor, allowing chains such as coreUI().siteUrl(url).build().
     */
    public static CoreUiConfigurationBuilder coreUI() {
        return new CoreUiConfigurationBuilder();
    }

    public CoreUiConfigurationBuilder() {
        configuration = new TorvitecConfiguration();
    }

    /**
     * Starts from values loaded from a raw resource; setters called afterwards write into this
     * loaded configuration.
     */
    public CoreUiConfigurationBuilder(Context context, @RawRes int resId) {
        configuration = new TorvitecConfiguration(context, resId);
    }

    public CoreUiConfigurationBuilder(Context context, String path) throws IOException {
        // Loading from a path can fail, so the IOException propagates to the caller.
        configuration = new TorvitecConfiguration(context, path);
    }

    @Override
    public CoreUiConfigurationBuilder use(Configuration configuration) {
        // The cast means any Configuration that is not a TorvitecConfiguration throws
        // ClassCastException.
        this.configuration = (TorvitecConfiguration) configuration;
        return this;
    }

    @Override
    public Configuration build() {
        // Later setter calls on this builder still change the returned configuration.
        return configuration;
    }

    public CoreUiConfigurationBuilder siteUrl(String url) {
        configuration.setString(CONFIG_ABOUT_SITE_URL, url);
        return this;
    }

    public CoreUiConfigurationBuilder facebookId(String name) {
        configuration.setString(CONFIG_ABOUT_FACEBOOK_ID, name);
        return this;
    }

    public CoreUiConfigurationBuilder twitterId(String name) {
        configuration.setString(CONFIG_ABOUT_TWITTER_ID, name);
        return this;
    }

    public CoreUiConfigurationBuilder googlePlusId(String id) {
        configuration.setString(CONFIG_ABOUT_GOOGLE_PLUS_ID, id);
        return this;
    }

    public CoreUiConfigurationBuilder youtubeId(String id) {
        configuration.setString(CONFIG_ABOUT_YOUTUBE_ID, id);
        return this;
    }

    public CoreUiConfigurationBuilder instagramId(String name) {
        configuration.setString(CONFIG_ABOUT_INSTAGRAM_ID, name);
        return this;
    }

    public CoreUiConfigurationBuilder developerEmail(String email) {
        configuration.setString(CONFIG_ABOUT_DEVELOPER_EMAIL, email);
        return this;
    }

    public CoreUiConfigurationBuilder enableShareApp() {
        // enableShareApp and disableShareApp write the same key, so the last call wins.
        configuration.setBoolean(CONFIG_ABOUT_SHARE_APP, true);
        return this;
    }

    public CoreUiConfigurationBuilder disableShareApp() {
        configuration.setBoolean(CONFIG_ABOUT_SHARE_APP, false);
        return this;
    }

    public CoreUiConfigurationBuilder alwaysShowSimpleSettings() {
        // CONFIG_SETTINGS_SIMPLE is true here and false in showSimpleSettingsOnlyForPhones;
        // whichever runs last decides.
        configuration.setBoolean(CONFIG_SETTINGS_SIMPLE, true);
        return this;
    }

    public CoreUiConfigurationBuilder showSimpleSettingsOnlyForPhones() {
        configuration.setBoolean(CONFIG_SETTINGS_SIMPLE, false);
        return this;
    }

}
