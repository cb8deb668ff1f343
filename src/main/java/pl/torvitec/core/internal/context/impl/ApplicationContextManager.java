/*
 * Holds the application's object graph: definitions per id, built objects per id, aliases, and an
 * index from class to ids. Lookups resolve an alias, then return a cached object or fetch the id's
 * combined definition and build it, caching singletons. Building may call back into getInstance
 * for dependencies, and a set of definitions under construction turns a cycle into an exception.
 */
package pl.torvitec.core.internal.context.impl;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.builder.Scope;
import pl.torvitec.core.context.exceptions.AmbiguousInstanceClassException;
import pl.torvitec.core.context.exceptions.CircularDependencyException;
import pl.torvitec.core.context.exceptions.InstanceInjectionException;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.internal.context.Collection;
import pl.torvitec.core.internal.context.ContextManager;
import pl.torvitec.core.internal.context.Instance;
import pl.torvitec.core.utils.ReflectionUtils;

public class ApplicationContextManager implements ContextManager {

  /**
   * All definitions for each id, in registration order.
   */
  protected Map<String, List<Instance>> instances;
  /**
   * Cached singletons and added objects by resolved id; this map is read before any definition, so
   * an entry here hides a definition with the same id.
   */
  protected Map<String, Object> container;
  /**
   * Alias to id, one level only: an alias of an alias is not followed.
   */
  protected Map<String, String> aliases;
  protected Map<Class, List<String>> classes;

  /**
   * Definitions currently being built; meeting one again while it builds means a dependency cycle.
   */
  private Set<Instance> underConstruction = Collections.synchronizedSet(new HashSet<>());
  private Configuration configuration;

  public ApplicationContextManager(Configuration configuration) {
    this.configuration = configuration;
    instances = new ConcurrentHashMap<>();
    container = new ConcurrentHashMap<>();
    aliases = new ConcurrentHashMap<>();
    classes = new ConcurrentHashMap<>();
  }

  /**
   * Checks the cache without a lock, then locks the definition and checks again, so concurrent
   * callers holding the same definition build it once. Cycle example: building a needs b, and
   * building b asks for a; the lock is re-entrant for that thread and a is still under
   * construction, so CircularDependencyException is thrown and the finally blocks clear the set.
   */
  @Override
  public <T> T getInstance(String id) {
    String requestedId = aliases.containsKey(id) ? aliases.get(id) : id;
    T instance = (T) container.get(requestedId);
    if (instance != null) {
      return instance;
    } else {
      Instance i = getInstanceOrThrow(requestedId);
      synchronized (i) {
        instance = (T) container.get(requestedId);
        if (instance != null) {
          return instance;
        } else {
          if (underConstruction.add(i)) {
            try {
              instance = (T) i.createInstance(this, configuration);
            } finally {
              underConstruction.remove(i);
            }
            // Only singletons are cached, under the resolved id rather than the alias.
            if (i.getScope() == Scope.SINGLETON) {
              container.put(requestedId, instance);
            }
          } else {
            throw new CircularDependencyException(
                "Instance " + id + " of " + i.getInstanceClass().getSimpleName()
                    + " is requested by other instance, while it's not constructed yet.");
          }
          underConstruction.remove(i);
          return instance;
        }
      }
    }
  }

  @Override
  public <T> T getInstance(Class<T> clazz) {
    return getInstance(getInstanceId(clazz));
  }

  /**
   * Zero ids gives InstanceNotFoundException and more than one gives
   * AmbiguousInstanceClassException. Definitions are indexed only under their declared class,
   * while added objects are also indexed under their superclasses, so two objects sharing a
   * superclass make that superclass ambiguous.
   */
  @Override
  public <T> String getInstanceId(Class<T> clazz) throws InstanceNotFoundException {
    List<String> ids = classes.get(clazz);
    if (ids == null || ids.isEmpty()) {
      throw new InstanceNotFoundException(
          "Cannot find instance for given class - " + clazz.getSimpleName());
    } else if (ids.size() > 1) {
      throw new AmbiguousInstanceClassException(
          "Ambiguous instance for given class - " + clazz.getSimpleName());
    } else {
      return ids.get(0);
    }
  }

  /**
   * Builds a new object on every call whatever the scope, skipping the cache and the cycle check;
   * nothing is stored.
   */
  @Override
  public <T> T getClonedInstance(String id) {
    return (T) getInstanceOrThrow(aliases.containsKey(id) ? aliases.get(id) : id)
        .createInstance(this, configuration);
  }

  /**
   * The scan stops at the framework base class, so members of Android or AndroidX classes are not
   * examined; AppCompatActivity is tested before its superclass Activity. Fields are filled before
   * methods, and a blank annotation value means lookup by type rather than by id.
   */
  @Override
  public void injectDependencies(Object instance) {
    Class parentClass;
    if (instance instanceof AppCompatActivity) {
      parentClass = AppCompatActivity.class;
    } else if (instance instanceof Activity) {
      parentClass = Activity.class;
    } else if (instance instanceof Fragment) {
      parentClass = Fragment.class;
    } else {
      parentClass = Object.class;
    }
    Class clazz = instance.getClass();
    for (Field field : ReflectionUtils.getAllFields(clazz, parentClass, true)) {
      Inject annotation = field.getAnnotation(Inject.class);
      if (annotation != null) {
        injectDependencyToField(instance, field, annotation.value());
      }
    }
    for (Method method : ReflectionUtils.getAllMethods(clazz, parentClass)) {
      Inject annotation = method.getAnnotation(Inject.class);
      if (annotation != null) {
        injectDependencyViaMethod(instance, method, annotation.value());
      }
    }
  }

  /**
   * Definitions that share an id are appended and combined later by getInstanceDefinition; the
   * class index holds each id once.
   */
  @Override
  public void addInstance(Instance instance) {
    List<Instance> instances = this.instances.get(instance.getId());
    if (instances != null) {
      instances.add(instance);
    } else {
      instances = new LinkedList<>();
      instances.add(instance);
      this.instances.put(instance.getId(), instances);
    }
    List<String> ids = classes.get(instance.getInstanceClass());
    if (ids == null) {
      ids = new ArrayList<>();
      classes.put(instance.getInstanceClass(), ids);
    }
    if (!ids.contains(instance.getId())) {
      ids.add(instance.getId());
    }
  }

  /**
   * The object is cached at once, so it needs no definition and initialize skips its id;
   * ConcurrentHashMap rejects a null object with NullPointerException.
   */
  @Override
  public void addObject(String id, Object instance) {
    container.put(id, instance);
    List<Class> classTypes = new ArrayList<>();
    classTypes.add(instance.getClass());
    classTypes.addAll(ReflectionUtils.getAllSuperclasses(instance.getClass(), Object.class, true));
    for (Class c : classTypes) {
      List<String> ids = classes.get(c);
      if (ids == null) {
        ids = new ArrayList<>();
        classes.put(c, ids);
      }
      if (!ids.contains(id)) {
        ids.add(id);
      }
    }
  }

  @Override
  public void addAlias(String id, String alias) {
    aliases.put(alias, id);
  }

  /**
   * Non-lazy definitions are always built, but only singletons are cached, so a non-lazy
   * non-singleton is built and discarded. Lazy singletons are built and cached only when the flag
   * is true, and lazy non-singletons never are. Ids that are already cached, such as added
   * objects, are skipped.
   */
  @Override
  public void initialize(boolean init) {
    for (String id : instances.keySet()) {
      if (container.containsKey(id)) {
        continue;
      }
      Instance instance = getInstanceOrThrow(id);
      if (!init && instance.isLazyInit() || instance.getScope() != Scope.SINGLETON) {
        if (!instance.isLazyInit()) {
          instance.createInstance(this, configuration);
        }
        continue;
      } else {
        Object created = instance.createInstance(this, configuration);
        container.put(id, created);
      }
    }
  }

  /**
   * Folds the id's definitions in order while both sides are maps or both are collections; the
   * first pair that is neither stops the walk and keeps the result so far. Returns null when the
   * id has no definitions. Example: [list A, list B, instance C] gives A merged with B, and C is
   * ignored.
   */
  @Override
  public Instance getInstanceDefinition(String id) {
    List<Instance> in = instances.get(id);
    Instance result = null;
    if (in != null && !in.isEmpty()) {
      for (int i = 0; i < in.size(); i++) {
        if (result == null) {
          result = in.get(i);
        } else {
          // Maps are tested first because a map is also a Collection and its Collection-typed
          // merge throws; the cast selects the map overload.
          if (in.get(i) instanceof pl.torvitec.core.internal.context.Map
              && result instanceof pl.torvitec.core.internal.context.Map) {
            pl.torvitec.core.internal.context.Map map = (pl.torvitec.core.internal.context.Map) in.get(i);
            result = ((pl.torvitec.core.internal.context.Map) result).merge(map);
          } else if (in.get(i) instanceof Collection && result instanceof Collection) {
            Collection collection = (Collection) in.get(i);
            result = ((Collection) result).merge(collection);
          } else {
            return result;
          }
        }
        // Once the result reports replace(), later definitions are ignored.
        if (result instanceof Collection && ((Collection) result).replace()) {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * Looks up by a non-blank id, otherwise by field type; only IllegalAccessException is wrapped,
   * and lookup failures propagate unchanged.
   */
  protected void injectDependencyToField(Object target, Field field, String id) {
    Class clazz = target.getClass();
    try {
      Object instance;
      if (StringUtils.isNotBlank(id)) {
        instance = getInstance(id);
      } else {
        instance = getInstance(field.getType());
      }
      field.setAccessible(true);
      field.set(target, instance);
    } catch (IllegalAccessException e) {
      throw new InstanceInjectionException(
          "Cannot inject an instance to " + field.getName() + " of " + clazz.getSimpleName(), e);
    }
  }

  /**
   * Works like field injection but uses the first parameter's type; exceptions thrown by the
   * setter arrive wrapped in InvocationTargetException and are wrapped again.
   */
  protected void injectDependencyViaMethod(Object target, Method method, String id) {
    Class clazz = target.getClass();
    Class[] params = method.getParameterTypes();
    if (params.length > 1) {
      throw new InstanceInjectionException(
          "Setter method should has only one parameter - " + clazz.getSimpleName() + "."
              + method.getName());
    }
    try {
      Object instance;
      if (StringUtils.isNotBlank(id)) {
        instance = getInstance(id);
      } else {
        instance = getInstance(params[0]);
      }
      method.setAccessible(true);
      method.invoke(target, instance);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new InstanceInjectionException(
          "Cannot inject an instance to " + clazz.getSimpleName() + "." + method.getName(), e);
    }
  }

  protected Instance getInstanceOrThrow(String id) {
    Instance instance = getInstanceDefinition(id);
    if (instance != null) {
      return instance;
    }
    throw new InstanceNotFoundException("Cannot find instance for ID - " + id);
  }

}
