/*
 * Describes one item of a collection definition: a value that is added or removed.
 */
package pl.torvitec.core.internal.context;

public interface CollectionItem<T> {

  String getInstanceId();

  Mode getMode();

  T getValue();

  boolean isValue();

  enum Mode {
    ADD, REMOVE
  }

}
