/*
 * Binds a ProgressBar's progress as Integer and converts it to short, int or long, boxed or not,
 * or reads it as an enum ordinal. It counts as editable only when the wrapped view is an
 * AbsSeekBar. Writes store either a Number's int value or an enum's ordinal.
 */
package pl.torvitec.core.ui.views.decorators.android;

import android.content.Context;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.torvitec.core.ui.views.AbstractTorvitecView;
import pl.torvitec.core.ui.views.MultiTypeBindableView;

public class ProgressBarDecorator extends AbstractTorvitecView<Integer, ProgressBar> implements MultiTypeBindableView<Integer> {

    public ProgressBarDecorator(ProgressBar view, String bindName, Context context) {
        super(view, bindName, Integer.class, context);
    }

    @Override
    public boolean isCompatible(Class type) {
        return getCompatibleBindTypes().contains(type);
    }

    @Override
    public boolean isEditable(Class type) {
        // The target type does not change the answer, since editability depends only on the view's
        // class.
        return isEditable();
    }

    @Override
    public boolean isEditable() {
        return getView() instanceof AbsSeekBar;
    }

    @Override
    public Collection<Class> getCompatibleBindTypes() {
        final List<Class> types = new ArrayList<Class>();
        types.add(int.class);
        types.add(Integer.class);
        types.add(short.class);
        types.add(Short.class);
        types.add(long.class);
        types.add(Long.class);
        // Enum.class itself is listed and matching is by equality, so isCompatible returns true
        // for Enum.class but not for a concrete enum class.
        types.add(Enum.class);
        return types;
    }

    @Override
    public <C> C getCompatibleData(Class<C> type) {
        // getProgress returns an int, so this boxed value comes from a primitive.
        final Integer data = getData();
        // progress value is used as the enum ordinal
        if (Enum.class.isAssignableFrom(type)) {
            // Example: progress 2 with a three-constant enum returns the third constant. Progress
            // 3 or more is out of range and falls through to the final null.
            final C[] constants = type.getEnumConstants();
            final int value = getData();
            if (value < constants.length) {
                return constants[value];
            }
        }
        // Primitive targets get 0 instead of null so the caller can unbox. toNumberType boxes the
        // result as Short, Long or Integer.
        if (type == short.class || type == int.class || type == long.class) {
            if (data != null) {
                return (C) toNumberType(data, type);
            }
            return (C) toNumberType(0, type);
        }
        if (Number.class.isAssignableFrom(type)) {
            return (C) toNumberType(data, type);
        }
        return null;
    }

    @Override
    public <C> void setCompatibleData(Class<C> type, C data) {
        // Nothing is written unless the type passes isCompatible and data is non-null. A Long
        // larger than Integer.MAX_VALUE wraps around when it is narrowed with intValue.
        if (isCompatible(type) && data != null) {
            if (data instanceof Enum) {
                setData(((Enum) data).ordinal());
            } else {
                setData(((Number) data).intValue());
            }
        }
    }

    /**
     * Converts the value to the boxed form of type. Any type other than short or long, boxed or
     * primitive, keeps the Integer, and a null input gives null.
     */
    private static Object toNumberType(Integer value, Class type) {
        if (value == null) {
            return null;
        }
        if (type == short.class || type == Short.class) {
            return value.shortValue();
        }
        if (type == long.class || type == Long.class) {
            return value.longValue();
        }
        return value;
    }

    @Override
    public Integer getData() {
        return getView().getProgress();
    }

    @Override
    public void setData(Integer data) {
        // setProgress takes an int, so a null argument throws NullPointerException when it is
        // unboxed.
        getView().setProgress(data);
    }

}
