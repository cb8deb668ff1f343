/*
 * Declares the emails extension to the extension framework. It requires the core UI extension,
 * registers the dependency definitions in its raw context resource when loaded, and reports a
 * fixed code, name and version. The code constant is public so other code can refer to the
 * extension by it. The name and version ignore the configuration passed in.
 */
package pl.torvitec.emails;

import java.util.HashSet;
import java.util.Set;

import pl.torvitec.core.ExtensionLoader;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.ui.CoreUiExtension;

public class EmailsExtension implements ExtensionLoader {
    public static final String EXT_CODE = "torvitec_emails";
    private static final String EXT_NAME = "Torvitec Emails";

    private static final String EXT_VERSION = "1.1.190726-SNAPSHOT";

    @Override
    public Set<Class<? extends ExtensionLoader>> getRequiredExtensions(Torvitec torvitec, ContextManager contextManager) {
        Set<Class<? extends ExtensionLoader>> required = new HashSet<>();
        required.add(CoreUiExtension.class);

        return required;
    }

    /**
     * Registers the dependencies defined in the torvitec_emails_context raw resource, then always
     * reports success.
     */
    @Override
    public boolean loadExtension(Torvitec torvitec, ContextManager contextManager) {
        contextManager.useDependencies(R.raw.torvitec_emails_context);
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
