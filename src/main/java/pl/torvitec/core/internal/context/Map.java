/*
 * A keyed collection definition; maps merge only with other maps, so the inherited Collection
 * merge throws.
 */
package pl.torvitec.core.internal.context;

import java.util.List;

public interface Map<K, V, E extends MapItem<K, V>> extends Collection<V, E> {

  @Override
  default Collection<V, E> merge(Collection<V, E> collection) {
    throw new UnsupportedOperationException("Cannot merge this type of collection");
  }

  @Override
  List<E> getItems();

  Class<K> getKeyClass();

  Map<K, V, E> merge(Map<K, V, E> map);

}
