/*
 * Binds a TextView's text as String and parses or formats it for char and number types. Which
 * number types are offered depends on the view's input type: numeric input always allows float and
 * double, and also the integral types unless the decimal flag is set. Editability depends only on
 * whether the view is an EditText.
 */
package pl.torvitec.core.ui.views.decorators.android;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.torvitec.core.ui.views.AbstractTorvitecView;
import pl.torvitec.core.ui.views.MultiTypeBindableView;

public class TextViewDecorator extends AbstractTorvitecView<String, TextView> implements MultiTypeBindableView<String> {

    public TextViewDecorator(TextView view, String bindName, Context context) {
        super(view, bindName, String.class, context);
    }

    @Override
    public boolean isCompatible(Class type) {
        return getCompatibleBindTypes().contains(type);
    }

    @Override
    public boolean isEditable(Class type) {
        return isEditable();
    }

    @Override
    public boolean isEditable() {
        return getView() instanceof EditText;
    }

    @Override
    public Collection<Class> getCompatibleBindTypes() {
        final List<Class> types = new ArrayList<Class>();
        types.add(String.class);
        types.add(char.class);
        types.add(Character.class);
        final int inputType = getView().getInputType();
        // numeric input allows number types, integral ones only without the decimal flag
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            if (!checkMask(inputType, InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
                types.add(short.class);
                types.add(Short.class);
                types.add(int.class);
                types.add(Integer.class);
                types.add(long.class);
                types.add(Long.class);
            }
            types.add(float.class);
            types.add(Float.class);
            types.add(double.class);
            types.add(Double.class);
        }
        return types;
    }

    @Override
    public <C> C getCompatibleData(Class<C> type) {
        final String data = getData();
        // Empty text gives null for every type, String included. Incompatible types also give
        // null.
        if (!TextUtils.isEmpty(data) && isCompatible(type)) {
            if (type == String.class) {
                return (C) data;
            }
            if (type == char.class || type == Character.class) {
                // Only the first character is returned and the rest of the text is dropped.
                return (C) Character.valueOf(data.charAt(0));
            }
            if (type == float.class || type == double.class
                    || type == short.class || type == int.class || type == long.class
                    || Number.class.isAssignableFrom(type)) {
                // A sign or point alone, as typed so far, yields null like empty text.
                if (data.matches("[-+]?\\.?")) {
                    return null;
                }
                // Every number is parsed as a double and then narrowed, so "12.7" read as int
                // gives 12. Long values beyond double's exact range lose precision. Text that is
                // not a number throws NumberFormatException.
                final Number number = Double.parseDouble(data);
                if (type == float.class || type == Float.class) {
                    return (C) Float.valueOf(number.floatValue());
                }
                if (type == double.class || type == Double.class) {
                    return (C) Double.valueOf(number.doubleValue());
                }
                if (type == long.class || type == Long.class) {
                    return (C) Long.valueOf(number.longValue());
                }
                if (type == int.class || type == Integer.class) {
                    return (C) Integer.valueOf(number.intValue());
                }
                if (type == short.class || type == Short.class) {
                    return (C) Short.valueOf(number.shortValue());
                }
            }
        }
        return null;
    }

    @Override
    public <C> void setCompatibleData(Class<C> type, C data) {
        // Values are written with toString, so Double 5.0 shows as "5.0", and null clears the
        // text. Incompatible types are ignored.
        if (isCompatible(type)) {
            if (data != null) {
                getView().setText(data.toString());
            } else {
                getView().setText(null);
            }
        }
    }

    @Override
    public String getData() {
        // getText returns a CharSequence, which is converted to a plain String.
        return getView().getText().toString();
    }

    @Override
    public void setData(String data) {
        getView().setText(data);
    }

    private boolean checkMask(int val, int mask) {
        // True only when every bit of mask is also set in val.
        return (val & mask) == mask;
    }

}
