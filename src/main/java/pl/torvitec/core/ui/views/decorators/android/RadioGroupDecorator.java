/*
 * Binds a RadioGroup by the child index of its checked button, with null meaning nothing is
 * checked. The index converts to numbers, to enum constants by ordinal, and to booleans where
 * child 0 means true and child 1 means false. With three children, the third stands for a null
 * Boolean. Every conversion goes through getData, which maps the checked id back to an index, and
 * setData, which checks the child at an index.
 */
package pl.torvitec.core.ui.views.decorators.android;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.torvitec.core.ui.views.AbstractTorvitecView;
import pl.torvitec.core.ui.views.MultiTypeBindableView;

public class RadioGroupDecorator extends AbstractTorvitecView<Integer, RadioGroup> implements MultiTypeBindableView<Integer> {

    public RadioGroupDecorator(RadioGroup view, String bindName, Context context) {
        super(view, bindName, Integer.class, context);
    }

    @Override
    public boolean isCompatible(Class type) {
        // Any enum class is accepted here on top of the listed types, because the list holds only
        // Enum.class itself and matching is by equality.
        return getCompatibleBindTypes().contains(type) || Enum.class.isAssignableFrom(type);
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
        types.add(Enum.class);
        // first child means true, second false, an optional third one null
        if (getView().getChildCount() == 2) {
            types.add(boolean.class);
            types.add(Boolean.class);
        } else if (getView().getChildCount() == 3) {
            types.add(Boolean.class);
        }
        return types;
    }

    @Override
    public <C> C getCompatibleData(Class<C> type) {
        if (isCompatible(type)) {
            // Primitive targets get 0 when nothing is checked so the caller can unbox. Boxed
            // Number targets get null instead.
            if (type == short.class || type == int.class || type == long.class) {
                final Integer data = getData();
                if (data != null) {
                    return (C) toNumber(type, data);
                }
                return (C) toNumber(type, 0);
            }
            if (Number.class.isAssignableFrom(type)) {
                final Integer data = getData();
                return data == null ? null : (C) toNumber(type, data);
            }
            if (Enum.class.isAssignableFrom(type)) {
                // Example: if the third button is checked, index 2 maps to the enum's third
                // constant. An index past the last constant returns null.
                final C[] constants = type.getEnumConstants();
                final Integer value = getData();
                if (value == null) {
                    return null;
                }
                if (value < constants.length) {
                    return constants[value];
                }
            }
            // For a boolean target with nothing checked, the result is false. Index 0 gives true,
            // index 1 gives false, and any other index, such as the third child, gives null.
            if (type == boolean.class || type == Boolean.class) {
                final Integer checked = getData();
                if (checked == null) {
                    if (type == boolean.class) {
                        return (C) Boolean.FALSE;
                    } else {
                        return null;
                    }
                }
                if (checked == 0) {
                    return (C) Boolean.TRUE;
                }
                if (checked == 1) {
                    return (C) Boolean.FALSE;
                }
            }
        }
        return null;
    }

    @Override
    public <C> void setCompatibleData(Class<C> type, C data) {
        if (isCompatible(type)) {
            // Numbers are narrowed with intValue and used directly as the child index. Null leaves
            // the selection as it is.
            if (type == short.class || type == int.class || type == long.class || Number.class.isAssignableFrom(type)) {
                if (data != null) {
                    setData(((Number) data).intValue());
                }
            } else if (Enum.class.isAssignableFrom(type)) {
                if (data != null) {
                    final Enum enumValue = (Enum) data;
                    setData(enumValue.ordinal());
                }
            } else if (type == boolean.class) {
                // For primitive boolean, both null and false select child 1.
                final Boolean boolValue = Boolean.TRUE.equals(data);
                if (boolValue) {
                    setData(0);
                } else {
                    setData(1);
                }
            } else if (type == Boolean.class) {
                // For Boolean, true selects index 0, false selects index 1, and null selects index
                // 2, the third child.
                int position;
                if (data != null) {
                    position = Boolean.TRUE.equals(data) ? 0 : 1;
                } else {
                    position = 2;
                }
                setData(position);
            }
        }
    }

    @Override
    public Integer getData() {
        // NO_ID means no button is checked. A checked id that matches no direct child also yields
        // null.
        final int id = getView().getCheckedRadioButtonId();
        if (id == View.NO_ID) {
            return null;
        }
        // Scans the direct children in order and compares ids, so the result is the child's
        // position, not its id.
        for (int i = 0; i < getView().getChildCount(); i++) {
            if (getView().getChildAt(i).getId() == id) {
                return i;
            }
        }
        return null;
    }

    @Override
    public void setData(Integer data) {
        if (data != null) {
            // getChildAt gives null for an index out of range, and the instanceof check then skips
            // it. Out-of-range indexes and children that are not RadioButtons are ignored.
            // Checking a RadioButton makes the group uncheck the one that was checked before.
            final View radioButton = getView().getChildAt(data);
            if (radioButton instanceof RadioButton) {
                ((RadioButton) radioButton).setChecked(true);
            }
        }
    }

    /**
     * Long and Short types get those boxes. Any other type, Integer included, gets an Integer.
     */
    private static Object toNumber(Class type, int value) {
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf((short) value);
        }
        return Integer.valueOf(value);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isEditable(Class type) {
        // Every type is reported as editable, whether or not it is compatible.
        return true;
    }

}
