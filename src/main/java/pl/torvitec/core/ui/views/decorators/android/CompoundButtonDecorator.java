/*
 * Binds a checkbox-like button's checked state as Boolean and also exposes its label as String.
 * Both can be read and set, but only the checked state counts as editable.
 */
package pl.torvitec.core.ui.views.decorators.android;

import android.content.Context;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.torvitec.core.ui.views.AbstractTorvitecView;
import pl.torvitec.core.ui.views.MultiTypeBindableView;

public class CompoundButtonDecorator extends AbstractTorvitecView<Boolean, CompoundButton> implements MultiTypeBindableView<Boolean> {

    public CompoundButtonDecorator(CompoundButton view, String bindName, Context context) {
        super(view, bindName, Boolean.class, context);
    }

    public boolean isCompatible(Class type) {
        return getCompatibleBindTypes().contains(type);
    }

    /**
     * String is compatible but not editable, because only the checked state is editable here.
     */
    public boolean isEditable(Class type) {
        return type == boolean.class || type == Boolean.class;
    }

    public Collection<Class> getCompatibleBindTypes() {
        final List<Class> types = new ArrayList<Class>();
        types.add(boolean.class);
        types.add(Boolean.class);
        types.add(String.class);
        return types;
    }

    public <C> C getCompatibleData(Class<C> type) {
        // Both boolean kinds return the boxed result of isChecked, which is never null.
        if (type == boolean.class || type == Boolean.class) {
            return (C) getData();
        }
        if (type == String.class) {
            // The label's CharSequence is converted to a String.
            return (C) getView().getText().toString();
        }
        return null;
    }

    public <C> void setCompatibleData(Class<C> type, C data) {
        if (type == boolean.class || type == Boolean.class) {
            // A null Boolean is passed on to setData, which ignores it.
            setData((Boolean) data);
        } else if (type == String.class) {
            // Because of the cast, a value that is not a CharSequence throws ClassCastException.
            getView().setText((CharSequence) data);
        }
    }

    public Boolean getData() {
        return getView().isChecked();
    }

    public void setData(Boolean data) {
        // Null leaves the checked state as it is rather than clearing it.
        if (data != null) {
            getView().setChecked(data);
        }
    }

    @Override
    public boolean isEditable() {
        return true;
    }

}
