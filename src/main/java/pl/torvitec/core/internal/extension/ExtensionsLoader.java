/*
 * Declares the internal loading side of the extension manager: it processes extension annotations
 * against an application and a context builder, and it loads extensions either from a ready
 * instance or from classes that it instantiates.
 */
package pl.torvitec.core.internal.extension;

import java.util.Collection;

import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.extension.ExtensionManager;

public interface ExtensionsLoader extends ExtensionManager {

    void handleExtensionAnnotations(TorvitecApplication application, ContextBuilder builder);

    Collection<ExtensionInfo> loadExtensions(Extension extension);

    Collection<ExtensionInfo> loadExtensions(Class<? extends Extension>... extensions);
}
