package pl.torvitec.core.extension;

import java.util.Collection;

/**
 * The central class of accessing loaded extensions
 */
public interface ExtensionManager {
	/**
	 * <p>Get all loaded extensions</p>
	 *
	 * @return all loaded extensions
	 */
	Collection<ExtensionInfo> getLoadedExtensions();

	/**
	 * <p>Get extension info by its type</p>
	 *
	 * @param clazz type of extension
	 * @return <code>ExtensionInfo</code> of the extension
	 */
	ExtensionInfo getExtensionInfo(Class<? extends Extension> clazz);


	/**
	 * Hold extension metadata
	 */
	interface ExtensionInfo {
		/**
		 * The live extension object. TorvitecCore calls configure, setup and onContextReady on the
		 * instance returned here.
		 */
		Extension getExtensionInstance();

		String getName();

		String getVersion();

		/**
		 * Extension types this one declares as required.
		 */
		Collection<Class<? extends Extension>> getRequiredExtensions();
	}
}
