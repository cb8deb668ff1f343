/*
 * Takes Configuration inputs by chained use calls and yields one through build.
 */
package pl.torvitec.core.configuration.builders;

import pl.torvitec.core.configuration.Configuration;

public interface ConfigurationBuilder {
    ConfigurationBuilder use(Configuration configuration);

    Configuration build();
}
