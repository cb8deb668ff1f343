/*
 * Describes a list or set definition whose add and remove items can be merged with another such
 * definition.
 */
package pl.torvitec.core.internal.context;

import java.util.List;

public interface Collection<T, E extends CollectionItem<T>> extends Instance {

  Class getElementClass();

  List<E> getItems();

  Collection<T, E> merge(Collection<T, E> collection);

  boolean replace();

  enum Type {
    LIST, SET
  }

}
