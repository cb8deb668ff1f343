/*
 * Supplies the AppAuth configuration and an optional preferred browser package name.
 */
package pl.torvitec.auth.factory;

import net.openid.appauth.AppAuthConfiguration;

public interface AppAuthConfigurationFactory {

    AppAuthConfiguration getConfiguration();

    String getPreferredBrowser();
}
