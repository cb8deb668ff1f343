/*
 * Extends single-type binding with queries and conversions for other types that the view can read,
 * write or edit.
 */
package pl.torvitec.core.ui.views;

import java.util.Collection;

public interface MultiTypeBindableView<T> extends BindableView<T> {

    boolean isCompatible(Class type);

    boolean isEditable(Class type);

    Collection<Class> getCompatibleBindTypes();

    <C> C getCompatibleData(Class<C> type);

    <C> void setCompatibleData(Class<C> type, C data);

}
