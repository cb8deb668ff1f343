/*
 * Fluently edits one configuration object to turn analytics on or off and to choose whether
 * fragment views are logged automatically. The configuration can start empty, be loaded from a raw
 * resource or a file location, or be swapped in with use. Build returns that same object, not a
 * copy.
 */
package pl.torvitec.firebase.analytics;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.IOException;

import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.ConfigurationBuilder;

public class FirebaseAnalyticsConfigurationBuilder implements ConfigurationBuilder {
    private TorvitecConfiguration configuration;

    public static FirebaseAnalyticsConfigurationBuilder firebaseAnalytics() {
        return new FirebaseAnalyticsConfigurationBuilder();
    }

    public FirebaseAnalyticsConfigurationBuilder() {
        this.configuration = new TorvitecConfiguration();
    }

    public FirebaseAnalyticsConfigurationBuilder(Context context, @RawRes int configurationResId) {
        this.configuration = new TorvitecConfiguration(context, configurationResId);
    }

    public FirebaseAnalyticsConfigurationBuilder(Context context, String configurationLocation) throws IOException {
        this.configuration = new TorvitecConfiguration(context, configurationLocation);
    }

    @Override
    public FirebaseAnalyticsConfigurationBuilder use(Configuration configuration) {
        // The cast requires a TorvitecConfiguration; any other implementation fails here with a
        // ClassCastException.
        this.configuration = (TorvitecConfiguration) configuration;
        return this;
    }

    @Override
    public Configuration build() {
        return configuration;
    }

    public FirebaseAnalyticsConfigurationBuilder disable() {
        configuration.setBoolean("firebase.analytics.enabled", false);
        return this;
    }

    public FirebaseAnalyticsConfigurationBuilder enable() {
        configuration.setBoolean("firebase.analytics.enabled", true);
        return this;
    }

    /**
     * Sets the flag that AnalyticsFragmentEnhancer reads in onResume, so fragments without the
     * Analyse annotation are reported too.
     */
    public FirebaseAnalyticsConfigurationBuilder logFragmentViewAutomatically() {
        configuration.setBoolean("firebase.analytics.log.fragments", true);
        return this;
    }

    /**
     * With the flag false, only fragments carrying Analyse are reported; the enhancer treats a
     * missing flag the same way.
     */
    public FirebaseAnalyticsConfigurationBuilder logOnlyAnnotatedFragmentView() {
        configuration.setBoolean("firebase.analytics.log.fragments", false);
        return this;
    }
}
