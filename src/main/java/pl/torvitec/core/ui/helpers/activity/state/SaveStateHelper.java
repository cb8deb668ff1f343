/*
 * Copies annotated fields of a controller into an Android Bundle and back, one field per call,
 * choosing the Bundle method from the field's declared type. saveState and readState derive the
 * key the same way from the annotation, so a field must be read with the same annotation it was
 * saved with. Fields marked huge bypass the Bundle: the value is parked in the ContextManager and
 * only its id travels in the Bundle. readState takes it back and unregisters it, while
 * releaseState drops it for a controller that will not be restored. Reflection failures surface as
 * IllegalArgumentException.
 */
package pl.torvitec.core.ui.helpers.activity.state;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.core.ui.annotations.SaveState;
import pl.torvitec.core.utils.StringUtils;

public class SaveStateHelper {
    /**
     * Holds huge values between save and restore; it must be injected through setContextManager
     * before a huge field is saved, read or released, since those paths call it without a null
     * check.
     */
    private ContextManager contextManager;

    public void saveState(Object controller, Field field, SaveState annotation, Bundle savedInstanceState) {
        // The key is the first non-blank of the annotation's key and value, else the field name;
        // with key blank and value "user", the entry is stored under "user".
        String key;
        if (StringUtils.isNotBlank(annotation.key())) {
            key = annotation.key();
        } else if (StringUtils.isNotBlank(annotation.value())) {
            key = annotation.value();
        } else {
            key = field.getName();
        }
        try {
            // Lets the helper read private fields of the controller.
            field.setAccessible(true);
            Object o = field.get(controller);
            // Huge values never go into the bundle. The object is registered in the context
            // manager under an id, and only that id string is stored. A null field stores
            // nothing, so readState later finds no key and leaves the field as it is.
            if (annotation.huge()) {
                if (o != null) {
                    // The id is fixed per controller and field, so a later save replaces the
                    // registration of an earlier one. A registration is released when readState
                    // consumes it, or by releaseState when the controller is not to be restored.
                    String instanceKey = getInstanceKey(controller, field);
                    contextManager.registerInstance(instanceKey, o);
                    savedInstanceState.putString(key, instanceKey);
                }
                return;
            }
            // Dispatch is by the declared field type, not the runtime class of the value, so a
            // field declared as Object matches neither Serializable nor Parcelable and is rejected
            // below.
            Class<?> type = field.getType();
            // A null boxed primitive stores nothing, like a null huge value.
            if (o == null && (type == Integer.class || type == Long.class || type == Boolean.class
                    || type == Short.class || type == Byte.class || type == Character.class
                    || type == Double.class || type == Float.class)) {
                // Removing rather than skipping drops a value an earlier save left under this key
                // in the same Bundle, so readState cannot restore a stale number.
                savedInstanceState.remove(key);
                return;
            }
            // Specific types are tested before the Serializable check because String, the boxed
            // types and all arrays are Serializable too; below it they would be stored with
            // putSerializable. A null String or array is stored as a null entry, which readState
            // restores as null.
            if (type == String.class) {
                savedInstanceState.putString(key, (String) o);
            } else if (type == int.class || type == Integer.class) {
                // For primitive fields the reflected value arrives boxed, so the wrapper cast
                // serves both int and Integer; a null boxed value never gets here because of the
                // check above.
                savedInstanceState.putInt(key, (Integer) o);
            } else if (type == long.class || type == Long.class) {
                savedInstanceState.putLong(key, (Long) o);
            } else if (type == boolean.class || type == Boolean.class) {
                savedInstanceState.putBoolean(key, (Boolean) o);
            } else if (type == short.class || type == Short.class) {
                savedInstanceState.putShort(key, (Short) o);
            } else if (type == byte.class || type == Byte.class) {
                savedInstanceState.putByte(key, (Byte) o);
            } else if (type == char.class || type == Character.class) {
                savedInstanceState.putChar(key, (Character) o);
            } else if (type == double.class || type == Double.class) {
                savedInstanceState.putDouble(key, (Double) o);
            } else if (type == float.class || type == Float.class) {
                savedInstanceState.putFloat(key, (Float) o);
            } else if (type == String[].class) {
                savedInstanceState.putStringArray(key, (String[]) o);
            } else if (type == int[].class) {
                savedInstanceState.putIntArray(key, (int[]) o);
            } else if (type == long[].class) {
                savedInstanceState.putLongArray(key, (long[]) o);
            } else if (type == boolean[].class) {
                savedInstanceState.putBooleanArray(key, (boolean[]) o);
            } else if (type == short[].class) {
                savedInstanceState.putShortArray(key, (short[]) o);
            } else if (type == byte[].class) {
                savedInstanceState.putByteArray(key, (byte[]) o);
            } else if (type == char[].class) {
                savedInstanceState.putCharArray(key, (char[]) o);
            } else if (type == double[].class) {
                savedInstanceState.putDoubleArray(key, (double[]) o);
            } else if (type == float[].class) {
                savedInstanceState.putFloatArray(key, (float[]) o);
            } else if (Serializable.class.isAssignableFrom(type) || Enum.class.isAssignableFrom(type)) {
                savedInstanceState.putSerializable(key, (Serializable) o);
            } else if (Parcelable.class.isAssignableFrom(type)) {
                savedInstanceState.putParcelable(key, (Parcelable) o);
            } else {
                // Any other type, such as a field declared as Object or as an interface extending
                // neither, is rejected rather than silently skipped.
                throw new IllegalArgumentException("Cannot save state of " + field.getName() + " - unsupported type");
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot save state of " + field.getName(), e);
        }
    }

    public void readState(Object controller, Field field, SaveState annotation, Bundle savedInstanceState) {
        String key;
        if (StringUtils.isNotBlank(annotation.key())) {
            key = annotation.key();
        } else if (StringUtils.isNotBlank(annotation.value())) {
            key = annotation.value();
        } else {
            key = field.getName();
        }
        // With no entry the field keeps its current value; this is why null huge values and null
        // boxed values from saveState are not restored.
        if (!savedInstanceState.containsKey(key)) {
            return;
        }
        Object object = null;
        if (annotation.huge()) {
            // The id is read from the Bundle instead of being recomputed, so a recreated
            // controller with a different identity hash still finds the value.
            String instanceKey = savedInstanceState.getString(key);
            // An empty or absent id leaves object null, so the field is set to null below.
            if (StringUtils.isNotEmpty(instanceKey)) {
                try {
                    object = contextManager.getInstance(instanceKey);
                    try {
                        // Unregistering and removing the key right after retrieval hands the value
                        // out once; a second readState with the same Bundle finds no key and
                        // leaves the field as it is. If unregistering fails, the retrieved value
                        // is still assigned and the key stays.
                        contextManager.unregisterInstance(instanceKey);
                        savedInstanceState.remove(key);
                    } catch (TorvitecContextException e) {
                        //Nothing to do
                    }
                } catch (TorvitecContextException e) {
                    // Instance is gone, the field is cleared
                }
            }
        } else {
            // The type tests run in the same order as in saveState, so each type is read back with
            // the getter matching the put that stored it.
            Class<?> type = field.getType();
            if (type == String.class) {
                object = savedInstanceState.getString(key);
            } else if (type == int.class || type == Integer.class) {
                object = savedInstanceState.getInt(key);
            } else if (type == long.class || type == Long.class) {
                object = savedInstanceState.getLong(key);
            } else if (type == boolean.class || type == Boolean.class) {
                object = savedInstanceState.getBoolean(key);
            } else if (type == short.class || type == Short.class) {
                object = savedInstanceState.getShort(key);
            } else if (type == byte.class || type == Byte.class) {
                object = savedInstanceState.getByte(key);
            } else if (type == char.class || type == Character.class) {
                object = savedInstanceState.getChar(key);
            } else if (type == double.class || type == Double.class) {
                object = savedInstanceState.getDouble(key);
            } else if (type == float.class || type == Float.class) {
                object = savedInstanceState.getFloat(key);
            } else if (type == String[].class) {
                object = savedInstanceState.getStringArray(key);
            } else if (type == int[].class) {
                object = savedInstanceState.getIntArray(key);
            } else if (type == long[].class) {
                object = savedInstanceState.getLongArray(key);
            } else if (type == boolean[].class) {
                object = savedInstanceState.getBooleanArray(key);
            } else if (type == short[].class) {
                object = savedInstanceState.getShortArray(key);
            } else if (type == byte[].class) {
                object = savedInstanceState.getByteArray(key);
            } else if (type == char[].class) {
                object = savedInstanceState.getCharArray(key);
            } else if (type == double[].class) {
                object = savedInstanceState.getDoubleArray(key);
            } else if (type == float[].class) {
                object = savedInstanceState.getFloatArray(key);
            } else if (Serializable.class.isAssignableFrom(type) || Enum.class.isAssignableFrom(type)) {
                object = savedInstanceState.getSerializable(key);
            } else if (Parcelable.class.isAssignableFrom(type)) {
                object = savedInstanceState.getParcelable(key);
            } else {
                throw new IllegalArgumentException("Cannot read state of " + field.getName() + " - unsupported type");
            }
        }
        try {
            field.setAccessible(true);
            // Once the key was present the field is always assigned, so a null from the Bundle or
            // from a lost huge instance overwrites the current value; for a primitive field
            // Field.set unboxes the value.
            field.set(controller, object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot read state of " + field.getName(), e);
        }
    }

    /**
     * Releases the huge value that saveState registered for the field, for a controller that is
     * finished and so is never restored.
     */
    public void releaseState(Object controller, Field field, SaveState annotation) {
        // Non-huge values live only in the Bundle, so there is nothing to release for them.
        if (annotation.huge()) {
            contextManager.unregisterInstance(getInstanceKey(controller, field));
        }
    }

    /**
     * The id joins the declaring class name, the field name and the controller's identity hash in
     * hex; for class a.Main, field items and hash 255 it is "a.Main.items@ff". It depends on the
     * controller instance, so releaseState must be given the same object that was saved.
     */
    private String getInstanceKey(Object controller, Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName() + "@"
                + Integer.toHexString(System.identityHashCode(controller));
    }

    public void setContextManager(ContextManager contextManager) {
        this.contextManager = contextManager;
    }
}
