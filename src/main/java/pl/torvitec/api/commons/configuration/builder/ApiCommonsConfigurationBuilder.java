/*
 * Extends the base configuration builder with fluent setters that store an API base URL and read,
 * write and connection timeouts under fixed property keys, each returning the builder so calls can
 * be chained.
 */
package pl.torvitec.api.commons.configuration.builder;

import pl.torvitec.core.configuration.builder.impl.BaseConfigurationBuilder;

public class ApiCommonsConfigurationBuilder extends BaseConfigurationBuilder {

    public ApiCommonsConfigurationBuilder setBaseUrl(String baseUrl) {
        this.setProperty("apiBaseUrl", baseUrl);

        return this;
    }

    /**
     * Timeouts are stored as long seconds, and no range check is made here.
     */
    public ApiCommonsConfigurationBuilder setReadTimeoutInSeconds(long timeoutSeconds) {
        this.setProperty("apiReadTimeoutSeconds", timeoutSeconds);

        return this;
    }

    public ApiCommonsConfigurationBuilder setWriteTimeoutInSeconds(long timeoutSeconds) {
        this.setProperty("apiWriteTimeoutSeconds", timeoutSeconds);

        return this;
    }

    public ApiCommonsConfigurationBuilder setConnectionTimeoutInSeconds(long timeoutSeconds) {
        this.setProperty("apiConnectionTimeoutSeconds", timeoutSeconds);

        return this;
    }
}
