/*
 * Builds an AppAuth configuration that, when asked and when Chrome is installed, limits browser
 * choice to Chrome. The preferred browser is found through the package manager on each call.
 */
package pl.torvitec.auth.internal.factory;

import android.content.Context;
import android.content.pm.PackageManager;

import net.openid.appauth.AppAuthConfiguration;

import pl.torvitec.auth.factory.AppAuthConfigurationFactory;

public class DefaultAppAuthConfigurationFactory implements AppAuthConfigurationFactory {

    /**
     * Chrome's Android package name, used both for the installed check and for browser matching.
     */
    public static final String GOOGLE_CHROME_PACKAGE_NAME = "com.android.chrome";

    private Context context;
    private boolean usePreferredBrowserIfAvailable;

    public DefaultAppAuthConfigurationFactory(Context context, boolean usePreferredBrowserIfAvailable) {
        this.context = context;
        this.usePreferredBrowserIfAvailable = usePreferredBrowserIfAvailable;
    }

    /**
     * The result depends only on whether Chrome is installed, and the
     * usePreferredBrowserIfAvailable flag does not affect it.
     */
    public String getPreferredBrowser() {
        return isPackageInstalled(context, GOOGLE_CHROME_PACKAGE_NAME)?GOOGLE_CHROME_PACKAGE_NAME:null;
    }

    public AppAuthConfiguration getConfiguration() {
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        // If the flag is false or Chrome is absent, the builder keeps its default browser
        // matching.
        if (usePreferredBrowserIfAvailable && getPreferredBrowser()!=null) {
            builder.setBrowserMatcher(browserDescriptor -> browserDescriptor.packageName.equals(GOOGLE_CHROME_PACKAGE_NAME));
        }
        return builder.build();
    }

    protected boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic package info; the call throws NameNotFoundException for a
            // package that is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
