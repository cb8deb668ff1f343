/*
 * Extension loader for the color harmony module. It declares the database and colors extensions as
 * prerequisites and registers its dependency context from a raw resource when loaded. It reports a
 * fixed code, display name and version. Teardown does nothing, and the name and version getters
 * ignore the configuration passed to them.
 */
package pl.torvitec.colorharmony.core;

import java.util.HashSet;
import java.util.Set;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.ColorsExtension;
import pl.torvitec.core.ExtensionLoader;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.database.DatabaseExtension;

public class ColorHarmonyExtension implements ExtensionLoader {

    public static final String EXT_CODE = "torvitec_colorharmony";

    private static final String EXT_NAME = "Torvitec Color Harmony";
    private static final String EXT_VERSION = "2.6";


    @Override
    public Set<Class<? extends ExtensionLoader>> getRequiredExtensions(Torvitec torvitec, ContextManager contextManager) {
        // A fresh set is built on every call, so a caller may modify it without affecting later
        // calls.
        Set<Class<? extends ExtensionLoader>> extensions = new HashSet<>();
        extensions.add(DatabaseExtension.class);
        extensions.add(ColorsExtension.class);

        return extensions;
    }

    @Override
    public boolean loadExtension(Torvitec torvitec, ContextManager contextManager) {
        // Registers dependencies from R.raw.torvitec_app_context. Loading always reports success.
        contextManager.useDependencies(R.raw.torvitec_app_context);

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
