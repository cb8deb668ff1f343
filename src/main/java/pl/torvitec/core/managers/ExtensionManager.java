package pl.torvitec.core.managers;

import java.util.List;

import pl.torvitec.core.ExtensionLoader;

/**
 * Finds, loads and destroys the {@link ExtensionLoader}s of a {@link pl.torvitec.core.Torvitec} instance.
 */
public interface ExtensionManager {

    /**
     * Loads every enabled extension, the required ones first
     */
    void loadExtensions();

    /**
     * Destroys every loaded extension
     */
    void destroyExtensions();

    /**
     * @return extensions loaded successfully
     */
    List<Extension> getLoadedExtensions();

    /**
     * @return extensions found, loaded or not
     */
    List<Extension> getAvailableExtensions();

    /**
     * Forgets the cached result of scanning the application for extensions
     */
    void invalidateScanCache();

    /**
     * Found extension: its loader, name, version and whether it has been loaded
     */
    class Extension {
        private String name;
        private String version;
        private ExtensionLoader loader;
        private boolean loaded;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public ExtensionLoader getLoader() {
            return loader;
        }

        public void setLoader(ExtensionLoader loader) {
            this.loader = loader;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }
}
