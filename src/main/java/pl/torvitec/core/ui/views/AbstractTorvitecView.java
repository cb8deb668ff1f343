/*
 * Base class for decorators that each wrap one Android view and bind it by name to a value of a
 * declared type. It stores the view, bind name, bind type and context given at construction.
 * Subclasses supply data access and editability.
 */
package pl.torvitec.core.ui.views;

import android.content.Context;
import android.view.View;

public abstract class AbstractTorvitecView<T, V extends View> implements BindableView<T> {

    private V view;

    private String bindName;

    private Class<T> bindType;

    private Context context;

    public AbstractTorvitecView(V view, String bindName, Class<T> bindType, Context context) {
        this.view = view;
        this.bindName = bindName;
        this.bindType = bindType;
        this.context = context;
    }

    @Override
    public Class<T> getBindType() {
        return bindType;
    }

    @Override
    public String getBindName() {
        return bindName;
    }

    public Context getContext() {
        return context;
    }

    public V getView() {
        return view;
    }

}
