/*
 * Contract for reading and writing one typed value of a view under a bind name.
 */
package pl.torvitec.core.ui.views;

public interface BindableView<T> {

    T getData();

    void setData(T data);

    Class<T> getBindType();

    String getBindName();

    boolean isEditable();

}
