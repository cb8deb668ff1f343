/*
 * Describes one map definition item: a collection item that also carries a key.
 */
package pl.torvitec.core.internal.context;

public interface MapItem<K, V> extends CollectionItem<V> {

  K getKey();

}
