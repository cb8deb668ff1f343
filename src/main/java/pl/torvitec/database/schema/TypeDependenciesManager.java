/*
 * Extends the generic dependency manager, keyed by model classes, with two lookup tables for model
 * types: one by class and one by type name. registerType fills both tables. The maps are
 * concurrent, so lookups can run while other threads register types. The dependency root and set
 * come from the superclass and are only exposed here.
 */
package pl.torvitec.database.schema;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pl.torvitec.core.utils.DependenciesManager;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.type.ModelType;

/**
 * Class that manages database tables dependencies. Extends from
 * DependenciesManager and creates DependencyNode using Class of Model as node
 * type.
 */
public class TypeDependenciesManager extends DependenciesManager<Class<? extends Model>> {

	private Map<Class, ModelType> typeCache = new ConcurrentHashMap<Class, ModelType>();

	private Map<String, ModelType> typeNames = new ConcurrentHashMap<String, ModelType>();

	/**
	 * Both maps are written without a duplicate check, so a repeated class or name replaces the
	 * earlier type. A null class, name or type throws, because ConcurrentHashMap refuses null keys
	 * and values.
	 */
	public void registerType(Class modelClass, String typeName, ModelType type) {
		typeCache.put(modelClass, type);
		typeNames.put(typeName, type);
	}

	public ModelType getType(Class modelClass) {
		return typeCache.get(modelClass);
	}

	public ModelType getType(String typeName) {
		return typeNames.get(typeName);
	}

	public DependenciesManager<Class<? extends Model>>.DependencyNode getHierarchyRoot() {
		return hierarchyRoot;
	}

	@SuppressWarnings("unused")
	private Set<DependenciesManager<Class<? extends Model>>.DependencyNode> getDependencies() {
		return dependencies;
	}

	/**
	 * Returns the live map rather than a copy, so changes a caller makes alter later getType
	 * results.
	 */
	public Map<Class, ModelType> getTypesCache() {
		return typeCache;
	}

	public Map<String, ModelType> getTypeNames() {
		return typeNames;
	}

}
