/*
 * Instantiates extensions, pulls in the extensions they name through @Requires, and records each
 * one with its name, version and direct dependencies in a shared insertion-ordered map. Loading
 * recurses into an extension's requirements before registering the extension itself, so in the
 * map's value order dependencies come ahead of their dependents. After loading,
 * handleExtensionAnnotations walks the loaded extensions. It sends each class annotation marked
 * with ExtensionAnnotation to a handler, which is taken from the application or created
 * reflectively. getLoadedExtensions and getExtensionInfo read the same map, and they report
 * nothing loaded until a load method has run.
 */
package pl.torvitec.core.internal.extension.impl;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.annotations.Requires;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.exceptions.ExtensionException;
import pl.torvitec.core.exceptions.ExtensionLoadingException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.internal.extension.ExtensionsLoader;

public class DefaultExtensionManager implements ExtensionsLoader {

    /**
     * Keyed by extension class, so each class is held once; stays null until the first load.
     */
    private Map<Class<? extends Extension>, ExtensionInfo> extensions;

	@Override
    public Collection<ExtensionInfo> loadExtensions(Extension extensionInstance) {
        Class<? extends Extension> extensionClass = extensionInstance.getClass();
		// Keeps any extensions already loaded, so a ready instance is added on top of an earlier
		// class-based load.
		if (this.extensions == null) {
			this.extensions = new LinkedHashMap<>();
        }
        // Requirements are instantiated and registered first; the instance is registered
        // afterwards, replacing any entry for the same class while keeping that entry's position
        // in the map.
        Set<Class<? extends Extension>> dependencies = loadDependencies(extensionClass, this.extensions);

        registerExtension(extensionClass, dependencies, extensionInstance, extensions);
		// Returns a view of the whole map, not only the extensions added by this call.
		return this.extensions.values();
    }

	@Override
    public Collection<ExtensionInfo> loadExtensions(Class<? extends Extension>... extensionClasses) {
		// Starts a fresh map and publishes it before loading, which discards anything loaded
		// earlier; recursive dependency loading fills this same map.
		Map<Class<? extends Extension>, ExtensionInfo> extensions = new LinkedHashMap<>();
        this.extensions = extensions;
        loadExtensions(extensionClasses, extensions);
        return extensions.values();
    }

	@Override
    public void handleExtensionAnnotations(TorvitecApplication application, ContextBuilder builder) {
		// Handlers are cached per annotation type for this call only, so each handler is resolved
		// at most once even when several extensions carry the same annotation.
		Map<Class<? extends Annotation>, ExtensionAnnotation.Handler> handlers = new HashMap<>();

        for (ExtensionInfo extension : getLoadedExtensions()) {
            Extension instance = extension.getExtensionInstance();
			// Only annotations on the instance's runtime class are seen, in the order reflection
			// returns them.
			for (Annotation extensionAnnotation : instance.getClass().getAnnotations()) {
				Class<? extends Annotation> annotationType = extensionAnnotation.annotationType();
				ExtensionAnnotation.Handler handler = handlers.get(annotationType);
                if (handler == null) {
					ExtensionAnnotation annotation = annotationType.getAnnotation(ExtensionAnnotation.class);
                    // Annotation types that are not themselves annotated with ExtensionAnnotation
                    // are skipped and are not cached.
                    if (annotation == null) {
                        continue;
                    }
					Class<? extends ExtensionAnnotation.Handler<?>> handlerClass = annotation.handler();
					String handlerInstanceName = annotation.handlerInstance();

                    // A non-blank handler instance name takes precedence over the handler class;
                    // the lookup by name is not wrapped in a try, so anything it throws
                    // propagates.
                    if (StringUtils.isNotBlank(handlerInstanceName)) {
						handler = (ExtensionAnnotation.Handler) application.getInstance(handlerInstanceName);
                    } else {
                        try {
							handler = (ExtensionAnnotation.Handler) application.getInstance(handlerClass);
                        } catch (InstanceNotFoundException e) {
							// When the application has no instance of the handler class, a new one
							// is made reflectively and is cached like any other handler.
							handler = createHandlerInstance(handlerClass);
                        }
                    }
                    handlers.put(annotationType, handler);
				}
				// Each annotation occurrence is handled separately, with the extension instance,
				// the builder and the application passed through.
				handler.handle(extensionAnnotation, instance, builder, application);
            }
        }
    }

	/**
	 * Needs an accessible no-argument constructor on the handler class; reflective failures are
	 * wrapped in ExtensionException.
	 */
	protected ExtensionAnnotation.Handler createHandlerInstance(Class<? extends ExtensionAnnotation.Handler<? extends Annotation>> handlerClass) {
        ExtensionAnnotation.Handler result;
        try {
            result = handlerClass.newInstance();
		} catch (IllegalAccessException | InstantiationException e) {
            throw new ExtensionException("Error during instantiating extension annotation handler", e);
        }
        return result;
    }

    @Override
	public Collection<ExtensionInfo> getLoadedExtensions() {
        // Reads the field once into a local, so the null check and the use see the same map.
        Map<Class<? extends Extension>, ExtensionInfo> extensions = this.extensions;
        return extensions != null ? extensions.values() : Collections.emptyList();
    }

    @Override
	public ExtensionInfo getExtensionInfo(Class<? extends Extension> extension) {
        Map<Class<? extends Extension>, ExtensionInfo> extensions = this.extensions;
        // Both the nothing-loaded case and an unknown class raise the same ExtensionException
        // instead of returning null.
        if (extensions == null) {
            throw new ExtensionException("Extension " + extension.getSimpleName() + " is not loaded");
        }
        ExtensionInfo info = extensions.get(extension);
        if (info == null) {
            throw new ExtensionException("Extension " + extension.getSimpleName() + " is not loaded");
        }
        return info;
    }

	protected void loadExtensions(Class<? extends Extension>[] extensionClasses, Map<Class<? extends Extension>, ExtensionInfo> extensions) {
        for (Class<? extends Extension> extensionClass : extensionClasses) {
            // Skipping classes already present stops a class required by several extensions from
            // being instantiated twice.
            if (extensions.containsKey(extensionClass)) {
                continue;
            }
            try {
                // Needs a public no-argument constructor; the instance is created before its
                // requirements are loaded but is registered only after them.
                Extension extensionInstance = extensionClass.newInstance();
                registerExtension(extensionClass, loadDependencies(extensionClass, extensions), extensionInstance, extensions);
			} catch (IllegalAccessException | InstantiationException e) {
                throw new ExtensionLoadingException("Cannot create an instance of " + extensionClass.getSimpleName()
                        + " extension - make sure it contains a non-argument constructor", e);
            }
        }
    }

	protected Set<Class<? extends Extension>> loadDependencies(Class<? extends Extension> extensionClass, Map<Class<? extends Extension>,
            ExtensionInfo> knownExtensions) {
		Set<Class<? extends Extension>> dependencies = new HashSet<>();
		Requires requiredExtensions = extensionClass.getAnnotation(Requires.class);
        if (requiredExtensions != null) {
			Class<? extends Extension>[] requiredClasses = requiredExtensions.value();
			dependencies.addAll(Arrays.asList(requiredClasses));
			// With no map, the varargs loader runs, which installs a new map as the manager's
			// state.
			if (knownExtensions != null) {
				loadExtensions(requiredClasses, knownExtensions);
            } else {
                loadExtensions(requiredClasses);
            }
        }
        return dependencies;
    }

	protected void registerExtension(Class<? extends Extension> extensionClass, Set<Class<? extends Extension>> dependencies,
			Extension extensionInstance, Map<Class<? extends Extension>, ExtensionInfo> extensions) {
        String name = extensionClass.getSimpleName();
		Meta meta = extensionClass.getAnnotation(Meta.class);
		// A fixed default version applies unless @Meta supplies a non-blank one.
		String version = "2.0.240612-SNAPSHOT";
		// Blank @Meta values fall back field by field: a blank name with version 1.2 keeps the
		// simple class name and takes version 1.2.
		if (meta != null) {
			if (StringUtils.isNotBlank(meta.name())) {
				name = meta.name();
            }
			if (StringUtils.isNotBlank(meta.version())) {
				version = meta.version();
            }
        }
		extensions.put(extensionClass, new TorvitecExtensionInfo(name, version, extensionInstance, dependencies));
    }

	/**
	 * Holds the references it is given, so the dependency set is the one that loadDependencies
	 * built.
	 */
	protected static class TorvitecExtensionInfo implements ExtensionInfo {

        private String name, version;
		private Collection<Class<? extends Extension>> requiredExtensions;
        private Extension extension;

		public TorvitecExtensionInfo(String name, String version, Extension extension, Collection<Class<? extends Extension>> requiredExtensions) {
            this.name = name;
            this.version = version;
            this.extension = extension;
            this.requiredExtensions = requiredExtensions;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
		public Collection<Class<? extends Extension>> getRequiredExtensions() {
			return requiredExtensions;
        }

        @Override
		public Extension getExtensionInstance() {
            return extension;
        }
    }
}
