/*
 * Declares what each extension loader supplies: a code, a name and version read from
 * configuration, the loaders it requires, and load and destroy steps.
 */
package pl.torvitec.core;

import java.util.Set;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.managers.ContextManager;

public interface ExtensionLoader {

    /**
     * Same prefix that BaseConfigurationBuilder joins with an extension code to enable or disable
     * it, giving keys such as "extension.load." followed by the code.
     */
    String EXT_LOAD_PREFIX = "extension.load.";

    String getCode();

    String getName(Configuration configuration);

    String getVersion(Configuration configuration);

    Set<Class<? extends ExtensionLoader>> getRequiredExtensions(Torvitec torvitec, ContextManager contextManager);

    boolean loadExtension(Torvitec torvitec, ContextManager contextManager);

    void destroyExtension(Torvitec torvitec, ContextManager contextManager);
}
