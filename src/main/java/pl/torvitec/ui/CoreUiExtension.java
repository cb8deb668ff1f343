/*
 * Registers the Core UI module as a Torvitec extension. It reports a fixed code, name and version
 * and declares no required extensions. On load, it passes the module's raw dependency definitions
 * to the ContextManager. The CONFIG_* constants are the keys that CoreUiConfigurationBuilder
 * writes.
 */
package pl.torvitec.ui;

import java.util.Collections;
import java.util.Set;

import pl.torvitec.R;
import pl.torvitec.core.ExtensionLoader;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.managers.ContextManager;

public class CoreUiExtension implements ExtensionLoader {

    /**
     * Public so other code can refer to this extension by the same code that getCode returns.
     */
    public static final String EXT_CODE = "torvitec_core_ui";
    private final static String EXT_VERSION = "1.1.190726-SNAPSHOT";
    private final static String EXT_NAME = "Torvitec Core UI";

    public static final String CONFIG_ABOUT_SITE_URL = "ui.about.site.url";
    public static final String CONFIG_ABOUT_FACEBOOK_ID = "ui.about.facebook.id";
    public static final String CONFIG_ABOUT_TWITTER_ID = "ui.about.twitter.id";
    public static final String CONFIG_ABOUT_GOOGLE_PLUS_ID = "ui.about.gplus.id";
    public static final String CONFIG_ABOUT_YOUTUBE_ID = "ui.about.youtube.id";
    public static final String CONFIG_ABOUT_INSTAGRAM_ID = "ui.about.instagram.id";
    public static final String CONFIG_ABOUT_DEVELOPER_EMAIL = "ui.about.developer.email";
    public static final String CONFIG_ABOUT_SHARE_APP = "ui.about.share.enabled";
    public static final String CONFIG_SETTINGS_SIMPLE = "ui.settings.simple";

    /**
     * @return modules which must be loaded prior to this extension or empty set if there is no dependencies
     */
    @Override
    public Set<Class<? extends ExtensionLoader>> getRequiredExtensions(Torvitec torvitec, ContextManager contextManager) {
        // An empty set lets this extension load without any other extension loading first.
        return Collections.emptySet();
    }

    /**
     * load Core UI module dependencies.
     */
    @Override
    public boolean loadExtension(Torvitec torvitec, ContextManager contextManager) {
        // Dependencies come from a raw resource, and loading always reports success.
        contextManager.useDependencies(R.raw.torvitec_core_ui_context);
        return true;
    }

    @Override
    public void destroyExtension(Torvitec torvitec, ContextManager contextManager) {

    }

    @Override
    public String getCode() {
        return EXT_CODE;
    }

    @Override
    public String getName(Configuration configuration) {
        // The configuration argument is ignored; name and version are constants.
        return EXT_NAME;
    }

    @Override
    public String getVersion(Configuration configuration) {
        return EXT_VERSION;
    }
}
