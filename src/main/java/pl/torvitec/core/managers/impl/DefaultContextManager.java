/*
 * Keeps named dependency definitions, aliases and created instances in concurrent maps and
 * resolves objects from them by name or class. Definitions come from XML raw resources or assets,
 * which the context enhancers turn into definitions, from ContextConfiguration transformers, or
 * from annotation scanning; a later definition with the same name replaces an earlier one.
 * getInstance follows aliases, then returns a cached singleton or has createInstance build one
 * through its Dependency; injectDependencies fills @Inject fields through the same lookups. The
 * constructor registers four built-in objects and loads the packaged core definitions;
 * rebuildInstances restores those four after clearing the cache.
 */
package pl.torvitec.core.managers.impl;

import android.content.Context;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.torvitec.R;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.context.ContextConfigTransformer;
import pl.torvitec.core.configuration.builders.context.ContextConfiguration;
import pl.torvitec.core.context.internal.dependencies.CollectionDependency;
import pl.torvitec.core.context.internal.dependencies.DependenciesContainer;
import pl.torvitec.core.context.internal.dependencies.Dependency;
import pl.torvitec.core.context.internal.dependencies.Dependency.Scope;
import pl.torvitec.core.context.internal.enhancers.ContextEnhancers;
import pl.torvitec.core.context.internal.helpers.AnnotationSupportHelper;
import pl.torvitec.core.context.internal.helpers.AnnotationSupportHelper.ScanResults;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.core.reflection.ReflectionUtils;

public class DefaultContextManager implements ContextManager, DependenciesContainer {
	/**
	 * Definitions keyed by instance name; getInstance(String) treats a name without one as a
	 * singleton that must already be registered.
	 */
	private Map<String, Dependency> _dependencies;
	/**
	 * Maps an alias to the name it stands for; the target may itself be an alias, since
	 * getInstance resolves recursively.
	 */
	private Map<String, String> _aliases;
	private ContextEnhancers _contextEnhancers;
    private Context _appCtx;
    private Torvitec _torvitec;

	/**
	 * Created singletons and objects registered directly; non-singleton instances are never stored
	 * here.
	 */
	private Map<String, Object> _instances;
    private DependenciesHelper _dependenciesHelper;
    private AnnotationSupportHelper _annotationSupportHelper;
    private Configuration _configuration;
    /**
     * Raw resource ids and asset paths already loaded, so repeated useDependencies calls for them
     * do nothing until cleanDependencies empties these sets.
     */
    private Set<Integer> _loadedResources;
    private Set<String> _loadedFiles;

    /**
     * Names under which the constructor and rebuildInstances register the app context, Torvitec,
     * configuration and this manager, so they resolve like any other instance.
     */
    public static final String APP_CONTEXT_KEY = "context";
    public static final String TORVITEC_INSTANCE_KEY = "torvitec";
    public static final String CONFIGURATION_KEY = "configuration";
    public static final String CONTEXT_MANAGER_KEY = "contextManager";

	/**
	 * Maps are created before the helpers and enhancers, which are handed this manager; the core
	 * definitions are loaded last, after _contextEnhancers.init has run, since loading passes the
	 * parsed document through _contextEnhancers.
	 */
	public DefaultContextManager(Torvitec torvitec, Context appContext, Configuration torvitecConfig) {
        _dependencies = new ConcurrentHashMap<>();
        _aliases = new ConcurrentHashMap<>();
        _instances = new ConcurrentHashMap<>();
        _loadedResources = new HashSet<>();
        _loadedFiles = new HashSet<>();

        _appCtx = appContext;
        _torvitec = torvitec;
        _configuration = torvitecConfig;

        _dependenciesHelper = new DependenciesHelper(appContext, _configuration);
        _contextEnhancers = ContextEnhancers.getInstance();
        _contextEnhancers.init(this, _dependenciesHelper);
        _annotationSupportHelper = new AnnotationSupportHelper(this, _dependenciesHelper);

        // add context to instances
        registerInstance(APP_CONTEXT_KEY, appContext);
        registerInstance(TORVITEC_INSTANCE_KEY, torvitec);
        registerInstance(CONTEXT_MANAGER_KEY, this);
        registerInstance(CONFIGURATION_KEY, _configuration);

        // load default packaged definitions
        useDependencies(R.raw.torvitec_core_context);
	}

    @Override
    public boolean containsDependency(String instanceName) {
        return _dependencies.containsKey(instanceName);
    }

    @Override
    public Dependency getDependency(String instanceName) {
        return _dependencies.get(instanceName);
    }

    @Override
    public boolean containsAlias(String alias) {
        return _aliases.containsKey(alias);
    }

    @Override
    public String getInstanceNameForAlias(String alias) {
        return _aliases.get(alias);
    }

    @Override
    public void addAlias(String instanceName, String ref) {
        _aliases.put(instanceName, ref);
    }

    @Override
    public boolean containsInstance(String instanceName) {
        return _instances.containsKey(instanceName);
    }

    /**
     * Resolution order is alias, then cached singleton, then creation from a definition. A name
     * with no definition defaults to SINGLETON, so objects added by registerInstance are found in
     * _instances; e.g. "context" returns the registered app context. A singleton definition not
     * yet created falls through to createInstance, which caches it.
     */
    @Override
	public synchronized Object getInstance(String name) throws TorvitecContextException {
		// resolve alias
		if (_aliases.containsKey(name)) {
			return getInstance(_aliases.get(name));
		}

        // check scope of instance
        Scope instanceScope = Scope.SINGLETON;
        if (_dependencies.containsKey(name)) {
            instanceScope = _dependencies.get(name).getScope();
        }

		// return existing singleton or create new instance
		if (Scope.SINGLETON.equals(instanceScope) && _instances.containsKey(name)) {
			return _instances.get(name);
        }
        else if (!Scope.ABSTRACT.equals(instanceScope) && _dependencies.containsKey(name)) {
			// Reached on every call for each non-abstract, non-singleton definition, so such
			// scopes give a new object each time.
			return createInstance(name);
        }
        else if (Scope.ABSTRACT.equals(instanceScope)) {
			throw new TorvitecContextException("Can not create instance \"" + name + "\" - abstract instance");
        }
        // Reached when the name has neither a definition nor a registered object.
        throw new TorvitecContextException("There is no instance \"" + name + "\" defined in context");
    }

	/**
	 * Matches by exact class equality, not assignability: first definitions, then registered
	 * objects, then annotated classes if the auto-scan setting is on. ConcurrentHashMap gives no
	 * iteration order, so when two definitions share a class either may be picked.
	 */
	@Override
	public synchronized <T> T getInstance(Class<T> type) throws TorvitecContextException {
		// look for instance in definitions
		Dependency dependency = null;
		String name = null;
		
		for (Entry<String, Dependency> entry : _dependencies.entrySet()) {
			if (type.equals(entry.getValue().getInstanceClass())) {
				name = entry.getKey();
				dependency = entry.getValue();
				break;
			}
		}
		
		// if there is one definition
		if (name != null) {
			// get singleton from instances or create new normal instance
            if (Scope.SINGLETON.equals(dependency.getScope()) && _instances.containsKey(name)) {
				return (T) _instances.get(name);
            }
            else if (Scope.ABSTRACT.equals(dependency.getScope())) {
				throw new TorvitecContextException("Can not create instance of " + type.getName() + " - abstract instance");
            }
			return (T) createInstance(name);
		}


		// look for singleton in instances
		for (Entry<String, Object> entry : _instances.entrySet()) {
			// Compares the runtime class, so an object whose class is a subclass is not returned
			// for its superclass.
			if (type.equals(entry.getValue().getClass())) {
				return (T) entry.getValue();
			}
		}

        // look in annotations
        if (_configuration.getBoolean(CONFIG_AUTO_SCAN_INSTANCES, false) &&
                _annotationSupportHelper.isClassAnInstance(type)) {
            // Only the first collected definition is registered, and it is resolved by its name
            // below. Its name is taken before the put, since an unnamed definition names itself
            // after its class only while no definition holds that name.
            List<Dependency> instanceDeps = new ArrayList<>(1);
            Map<String, String> instanceAliases = new HashMap<>();

            _annotationSupportHelper.collectInstanceData(type, instanceDeps, instanceAliases);

            if (!instanceDeps.isEmpty()) {
                Dependency dep = instanceDeps.get(0);
                name = dep.getName();
                _dependencies.put(dep.getName(), dep);
            }
            if (!instanceAliases.isEmpty()) {
                _aliases.putAll(instanceAliases);
            }
        }

        // invalidate extensions cache
        _torvitec.invalidateExtensionsCache();

        if (name != null) {
            // Goes through the name-based lookup so scope rules and caching apply to the newly
            // registered definition.
            return (T) getInstance(name);
        }
		throw new TorvitecContextException("There is no instance of " + type.getName() + " defined in context");
	}

	/**
	 * Eagerly creates every SINGLETON definition; ones already cached are just returned, so
	 * repeated calls create nothing new.
	 */
	@Override
	public synchronized void buildInstances() throws TorvitecContextException {
		for (Entry<String, Dependency> entry : _dependencies.entrySet()) {
            if (entry.getValue().getScope() == Scope.SINGLETON) {
                getInstance(entry.getKey());
            }
		}
	}

    @Override
    public void registerInstance(String name, Object instance) {
        _instances.put(name, instance);
    }

    /**
     * Removes only the cached object; its definition stays, so the next getInstance for a
     * singleton builds a fresh one.
     */
    @Override
    public boolean unregisterInstance(String name) {
        boolean contains = _instances.containsKey(name);
        if (contains) {
            _instances.remove(name);
        }
        return contains;
    }

    /**
     * The id is recorded only after loadDependencies returns, so a resource whose parse failed is
     * attempted again on a later call.
     */
    @Override
    public ContextManager useDependencies(@RawRes int resourceId) throws TorvitecContextException {
        // check if file is already loaded
        if (_loadedResources.contains(resourceId)) {
            return this;
        }

        InputStream in = _appCtx.getResources().openRawResource(resourceId);
        loadDependencies(in);

        _loadedResources.add(resourceId);
        return this;
    }

    @Override
    public ContextManager useDependencies(String asset) throws TorvitecContextException {
        if (_loadedFiles.contains(asset)) {
            return this;
        }

        try {
            InputStream in = _appCtx.getAssets().open(asset);
            loadDependencies(in);
        }
        catch (IOException e) {
            // Only a failure to open the asset ends here; read and parse errors are already turned
            // into InvalidConfigurationException inside loadDependencies.
            throw new TorvitecContextException("Can not find dependencies definitions asset file: " + asset);
        }
        _loadedFiles.add(asset);
        return this;
    }

    /**
     * Each transformer either builds a definition or changes the context itself through
     * enrichContext.
     */
    @Override
    public ContextManager useDependencies(ContextConfiguration configuration) throws TorvitecContextException {
        for (ContextConfigTransformer transformer : ContextConfiguration._getConfiguration(configuration)) {
            if (transformer.isBuildeable()) {
                Dependency dependency = transformer.buildDependency(this, _dependenciesHelper);
                // collection dependency handling - deps should be merged or added
                if (dependency instanceof CollectionDependency) {
                    Dependency existing = getDependency(dependency.getName());
                    Dependency dep = ((CollectionDependency) dependency).mergeDependencies(existing);
                    // When mergeDependencies hands back the existing object the map already holds
                    // it; any other result replaces the entry.
                    if (dep != existing) {
                        _dependencies.put(dependency.getName(), dep);
                    }
                }
                else {
                    _dependencies.put(dependency.getName(), dependency);
                }
            }
            else {
                transformer.enrichContext(this);
            }
        }
        return this;
    }

    /**
     * Aliases are read before definitions. Any parse or read failure is reported as
     * InvalidConfigurationException, a runtime type distinct from TorvitecContextException.
     */
    private void loadDependencies(InputStream in) throws TorvitecContextException {
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(in);
            doc.getDocumentElement().normalize();

            loadAliases(doc);
            loadDependencies(doc);
        }
        catch (ParserConfigurationException | SAXException | IOException e) {
            throw new InvalidConfigurationException("Can not open dependencies file");
        }
    }

    /**
     * Loads aliases for instances
     * @param doc XML document
     */
    private void loadAliases(Document doc) {
        // Collects alias elements at any depth in document order; a later alias with the same name
        // overwrites an earlier one, including ones from files loaded before.
        NodeList nodes = doc.getElementsByTagName("alias");

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element sNode = (Element) node;
                String name = sNode.getAttribute("name");
                String ref = sNode.getAttribute("ref");

                _aliases.put(name, ref);
            }
        }
    }

    /**
     * Loads dependencies from XML
     * @param doc XML defintion file
     */
    private void loadDependencies(Document doc) {
        // Each definition the enhancers produce replaces any same-named definition, whether from
        // this source or an earlier one.
        for (Dependency dep : _contextEnhancers.enhance(doc)) {
            _dependencies.put(dep.getName(), dep);
        }
    }

    @Override
    public ContextManager scanForInstances() throws TorvitecContextException {
        // Scanned definitions and aliases overwrite existing entries with the same names.
        ScanResults results = _annotationSupportHelper.scanForInstances(_appCtx);

        for (Dependency dependency : results.dependencies) {
            _dependencies.put(dependency.getName(), dependency);
        }
        _aliases.putAll(results.aliases);
        return this;
    }

    /**
     * Drops every created instance; the ones registered in the constructor are registered again,
     * so definitions can still refer to them.
     */
    @Override
	public ContextManager rebuildInstances() {
		// Definitions are kept, so singletons are built again lazily on their next lookup.
		_instances.clear();

        // add context to instances
        registerInstance(APP_CONTEXT_KEY, _appCtx);
        registerInstance(TORVITEC_INSTANCE_KEY, _torvitec);
        registerInstance(CONTEXT_MANAGER_KEY, this);
        registerInstance(CONFIGURATION_KEY, _configuration);
		return this;
	}

	@Override
	public ContextManager cleanDependencies() {
        // Aliases are not cleared. Emptying the loaded sets lets the same resources be loaded
        // again, including the core one from the constructor, which is the only way to get the
        // core definitions back.
        _dependencies.clear();
        _loadedResources.clear();
        _loadedFiles.clear();

		rebuildInstances();
		return this;
	}

    @Override
	public void injectDependencies(Object object, Class topClass) {
		// scan class fields for @Inject
		Class rowClass = object.getClass();
		List<Field> fields = ReflectionUtils.getAllFields(rowClass, topClass);
		
		for (Field field : fields) {
			// scan for @Inject
			if (field.isAnnotationPresent(Inject.class)) {
				// get object for dependency
				Inject injectAnn = field.getAnnotation(Inject.class);
                String name = injectAnn.value();
				Object val = null;
				
				// get name
				if (!TextUtils.isEmpty(name)) {
					val = getInstance(name);
				}
				else {
					try {
						val = getInstance(field.getName());
					}
					catch (TorvitecContextException e) {
						val = getInstance(field.getType());
					}
				}
				
				// set to field
				field.setAccessible(true);
				try {
					field.set(object, val);
				}
				catch (IllegalAccessException e) {
					throw new TorvitecContextException("Can not inject dependency into " + rowClass.getSimpleName() + "." + field.getName());
				}
			}
		}
	}

    @Override
    public void injectDependencies(Object object) {
        injectDependencies(object, object.getClass());
    }

    /**
	 * Creates instance of component
	 * @param name Instance name
	 * @return Instance
	 * @throws TorvitecContextException
	 */
	private synchronized Object createInstance(String name) throws TorvitecContextException {
		// create instance
		Object instance = null;
		Dependency dependency = _dependencies.get(name);

		if (dependency != null) {
			instance = dependency.createInstance(name);
            if (Scope.SINGLETON == dependency.getScope()) {
                _instances.put(name, instance);
            }
			dependency.postCreate(name, instance);
		}

		return instance;
	}

    @Override
    public Context getApplicationContext() {
        return _appCtx;
    }

    @Override
    public Configuration getConfiguration() {
        return _configuration;
    }
}
