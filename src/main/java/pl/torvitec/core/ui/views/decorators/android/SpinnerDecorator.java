/*
 * Binds a Spinner by its selected item position. The position converts to numbers, to enum
 * constants by ordinal, and to booleans where item 0 means true and item 1 means false. When an
 * enum type meets a spinner with no adapter, the spinner is filled with that enum's constants, so
 * the first isCompatible call or enum write also builds the list. The adapter's item count decides
 * which boolean types are offered.
 */
package pl.torvitec.core.ui.views.decorators.android;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import pl.torvitec.core.ui.views.AbstractTorvitecView;
import pl.torvitec.core.ui.views.MultiTypeBindableView;

public class SpinnerDecorator extends AbstractTorvitecView<Integer, Spinner> implements MultiTypeBindableView<Integer> {

    public SpinnerDecorator(Spinner view, String bindName, Context context) {
        super(view, bindName, Integer.class, context);
    }

    @Override
    public boolean isCompatible(Class type) {
        // a spinner without adapter gets filled with the enum's constants
        if (Enum.class.isAssignableFrom(type) && getView().getAdapter() == null) {
            initSpinnerWithEnum(type);
        }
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
        // first item means true, second false, an optional third one null
        if (getView().getAdapter() != null) {
            // With no adapter, no boolean type is offered. Two items offer boolean and Boolean.
            // Three items offer only Boolean, with the third item standing for null.
            if (getView().getAdapter().getCount() == 2) {
                types.add(boolean.class);
                types.add(Boolean.class);
            } else if (getView().getAdapter().getCount() == 3) {
                types.add(Boolean.class);
            }
        }
        return types;
    }

    @Override
    public <C> C getCompatibleData(Class<C> type) {
        if (isCompatible(type)) {
            // For short, a Short is built. For int and long, the boxed Integer is returned as it
            // is. If data is null, the fallback is Long 0.
            if (type == short.class || type == int.class || type == long.class) {
                final Integer data = getData();
                if (data != null) {
                    return type == short.class ? (C) Short.valueOf(data.shortValue()) : (C) data;
                }
                return (C) Long.valueOf(0);
            }
            if (Number.class.isAssignableFrom(type)) {
                if (type == Long.class) {
                    // getData boxes an int, so unboxing it here never meets null. When nothing is
                    // selected the position is -1.
                    return (C) Long.valueOf(getData());
                }
                if (type == Short.class) {
                    return (C) Short.valueOf(getData().shortValue());
                }
                return (C) getData();
            }
            if (Enum.class.isAssignableFrom(type)) {
                final C[] constants = type.getEnumConstants();
                final int value = getData();
                // The lower bound excludes -1, which the spinner reports when nothing is selected.
                // Example: position 1 with a three-constant enum gives the second constant.
                if (value >= 0 && value < constants.length) {
                    return constants[value];
                }
            }
            if (type == boolean.class || type == Boolean.class) {
                final Integer selected = getData();
                if (selected == null) {
                    if (type == boolean.class) {
                        return (C) Boolean.FALSE;
                    } else {
                        return null;
                    }
                }
                // Item 0 gives true and item 1 gives false. Any other position, including -1 or
                // the third item, gives null.
                if (selected == 0) {
                    return (C) Boolean.TRUE;
                }
                if (selected == 1) {
                    return (C) Boolean.FALSE;
                }
            }
        }
        return null;
    }

    @Override
    public <C> void setCompatibleData(Class<C> type, C data) {
        if (isCompatible(type)) {
            // intValue narrows the number to a position. Null leaves the selection as it is.
            if (type == short.class || type == int.class || type == long.class || Number.class.isAssignableFrom(type)) {
                if (data != null) {
                    setData(((Number) data).intValue());
                }
            } else if (Enum.class.isAssignableFrom(type)) {
                if (data != null) {
                    // Makes sure an adapter filled with the enum's constants exists before
                    // selecting by ordinal.
                    if (getView().getAdapter() == null) {
                        initSpinnerWithEnum(type);
                    }
                    final Enum enumValue = (Enum) data;
                    setData(enumValue.ordinal());
                }
            } else if (type == boolean.class) {
                final Boolean boolValue = Boolean.TRUE.equals(data);
                if (boolValue) {
                    setData(0);
                } else {
                    setData(1);
                }
            } else if (type == Boolean.class) {
                // True maps to position 0, false to position 1, and null to position 2, the
                // optional third item.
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
        // Gives AdapterView.INVALID_POSITION (-1) when nothing is selected, never null.
        return getView().getSelectedItemPosition();
    }

    @Override
    public void setData(Integer data) {
        if (data != null) {
            // Null leaves the selection unchanged.
            getView().setSelection(data);
        }
    }

    private void initSpinnerWithEnum(Class type) {
        // The adapter lists the constants in ordinal order, so an item's position equals its
        // constant's ordinal. Each item is displayed through the constant's toString.
        final Enum[] enums = ((Class<? extends Enum>) type).getEnumConstants();
        final ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, Arrays.asList(enums));
        // Sets the layout for rows of the opened dropdown, separate from the closed spinner's item
        // layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getView().setAdapter(adapter);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isEditable(Class type) {
        return true;
    }

}
