/*
 * Registers the colors module with the core extension loader. It declares no prerequisite
 * extensions, and on load it hands the context manager a dependency definition file and reports
 * success; teardown does nothing. Code, name and version are fixed constants regardless of the
 * configuration passed in.
 */
package pl.torvitec.colors;

import java.util.Collections;
import java.util.Set;

import pl.torvitec.core.ExtensionLoader;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.managers.ContextManager;

public class ColorsExtension implements ExtensionLoader {
    /**
     * Public, so other code can identify this extension by its code.
     */
    public static final String EXT_CODE = "torvitec_colors";

    private static final String EXT_VERSION = "1.2";
    private static final String EXT_NAME = "Torvitec Colors";

    @Override
    public Set<Class<? extends ExtensionLoader>> getRequiredExtensions(Torvitec torvitec,
                                                                       ContextManager contextManager) {
        return Collections.emptySet();
    }

    @Override
    public boolean loadExtension(Torvitec torvitec, ContextManager contextManager) {
        // Loading always reports true after this call; any failure inside useDependencies is not
        // caught here.
        contextManager.useDependencies("torvitec_colors_context.xml");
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
        return EXT_NAME;
    }

    @Override
    public String getVersion(Configuration configuration) {
        return EXT_VERSION;
    }
}
