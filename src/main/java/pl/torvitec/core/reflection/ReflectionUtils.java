package pl.torvitec.core.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.torvitec.core.exceptions.ReflectionException;

/**
 * The Class ReflectionUtils.
 *
 * Independent utility methods for Reflection API manipulations
 */
public final class ReflectionUtils {

    /**
     * Private constructor to prevent instances
     */
    private ReflectionUtils() {
    }

    /**
     * Gets all fields "from the class and parent classes" that are children of provided class
     *
     * @param clazz  Class on which to base the search
     * @param parent Parent class of interest
     *
     * @return List of fields
     */
    public static List<Field> getAllFields(final Class<?> clazz, final Class<?> parent) {
        final List<Field> fields = new ArrayList<>();
        Class<?> item = parent;
        Class<?> toscan = clazz;

        // The walk stops at the first superclass that is not a subtype of parent. Example: with B
        // extends A extends Object, getAllFields(B, A) returns the fields of B and A but not of
        // Object. Private and static fields are included.
        while (toscan != null && item.isAssignableFrom(toscan)) {
            final Field[] declaredFields = toscan.getDeclaredFields();
            for (final Field declaredField : declaredFields) {
                fields.add(declaredField);
            }
            toscan = toscan.getSuperclass(); // go on with superclass.
        }
        return fields;
    }

    /**
     * Looks for reference of field on provided class "and all superclasses"
     *
     * @param clazz Class on which to base the search
     * @param name
     * @return Field instance or <code>null</code> if field does not exist
     */
    public static Field findField(final Class<?> clazz, final String name) {
        Class<?> item = clazz;
        // The search never looks at Object's own fields. Passing Object.class returns null at
        // once.
        while (item != null && !Object.class.equals(item)) {
            try {
                return item.getDeclaredField(name);
            } catch (final NoSuchFieldException e) {
                item = item.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Retrieves all public methods for given class
     *
     * @param clzz
     *
     * @return list of all public methods
     */
    public static List<Method> getPublicMethods(Class<?> clzz, Class<?> parent) {
        final List<Method> list = new ArrayList<>();
        final Method[] clazzMethods = clzz.getMethods();
        for (final Method m : clazzMethods) {
            // Inherited public methods are kept only if declared in a subtype of parent. Bridge
            // methods are skipped so a generic override is not listed twice.
            if (parent.isAssignableFrom(m.getDeclaringClass()) && !m.isBridge()) {
                list.add(m);
            }
        }
        return list;
    }

    public static List<Method> getAllMethods(final Class<?> clzz, final Class<?> parent) {
        final List<Method> list = new ArrayList<>();
        Class<?> item = parent;
        Class<?> toscan = clzz;
        while (toscan != null && item.isAssignableFrom(toscan)) {
            for (final Method m : toscan.getDeclaredMethods()) {
                if (!m.isBridge()) {
                    list.add(m);
                }
            }
            toscan = toscan.getSuperclass(); // go on with superclass.
        }
        return list;
    }

    public static Method findMethod(Class<?> clzz, String methodName) {
        Method methodReturn = null;
        final Method[] methods = clzz.getMethods();
        if (methods != null) {
            for (final Method method : methods) {
                // Only the name is matched, not the parameters. With overloads, whichever comes
                // first in getMethods() wins, and that order is unspecified.
                if (method.getName().equals(methodName)) {
                    methodReturn = method;
                    break;
                }
            }
        }
        return methodReturn;
    }

    /**
     * Finds a method with a "set" prefix in given the Class
     *
     * @param clzz class to find the method in
     * @param type name of the property the setter is for
     */
    public static Method findSetterMethod(Class<?> clzz, String type) {
        String methodName = "set" + CamelCase(type);
        return findMethod(clzz, methodName);
    }

    /**
     * Finds a method with a "get" or "is" prefix in given the Class
     *
     * @param clzz class to find the method in
     * @param type name of the property the getter is for
     */
    public static Method findGetterMethod(Class<?> clzz, String type) {
        String methodName = "get" + CamelCase(type);
        // The "get" form takes precedence. For "active", getActive is tried before isActive.
        Method method = findMethod(clzz, methodName);
        if (method == null) {
            methodName = "is" + CamelCase(type);
            method = findMethod(clzz, methodName);
        }
        return method;
    }

    public static String getAttributeNameForAccessor(String accessorName) {
        if (accessorName.startsWith("get")) {
            // Example: "getUserName" gives "userName", and "isActive" gives "active". Names
            // without one of the three prefixes give null.
            return camelCase(accessorName.substring(3));
        } else if (accessorName.startsWith("is")) {
            return camelCase(accessorName.substring(2));
        } else if (accessorName.startsWith("set")) {
            return camelCase(accessorName.substring(3));
        } else {
            return null;
        }
    }

    public static String CamelCase(String name) {
        // Locale.ENGLISH keeps case mapping independent of the device locale. The name must be
        // non-empty, or substring throws. Example: "name" gives "Name".
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1, name.length());
    }

    public static String camelCase(String name) {
        return name.substring(0, 1).toLowerCase(Locale.ENGLISH) + name.substring(1, name.length());
    }

    public static Class<?> getSetterArgumentType(final Method method) {
        final Type[] types = method.getGenericParameterTypes();
        if (types.length != 1) {
            throw new ReflectionException("Invalid setter method: " + method.getName());
        } else {
            final Type type = method.getGenericParameterTypes()[0];
            // A generic parameter is reduced to its raw class. For example, List<String> gives
            // List.
            if (type instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) type).getRawType();
            } else {
                return method.getParameterTypes()[0];
            }
        }
    }

    public static Class<?> getGetterArgumentType(final Method method) {
        return method.getReturnType();
    }

    /**
     * Determines whether the class is a primitive type
     */
    public static boolean isPrimitive(Class<?> clzz) {
        // Only the eight primitive value types count. void and wrapper classes such as Integer
        // return false.
        return clzz == int.class || clzz == long.class || clzz == char.class || clzz == boolean.class || clzz == float.class
                || clzz == double.class || clzz == short.class || clzz == byte.class;
    }


    /**
     * Evaluate qualified name to a static field.
     *
     * @param qualifiedName fully qualified name of field
     *
     * @return field's value
     *
     * @throws IllegalArgumentException if fails to find the qualified constant
     */
    public static Object getStaticValue(final String qualifiedName) throws IllegalArgumentException {
        // The name must contain a dot. Everything before the last dot is the class and the rest is
        // the field. Example: "a.b.Foo.BAR" gives class "a.b.Foo" and field "BAR".
        final int split = qualifiedName.lastIndexOf('.');
        final String className = qualifiedName.substring(0, split);
        final String fieldName = qualifiedName.substring(split + 1);
        try {
            final Class<?> clazz = Class.forName(className);
            // getField finds only public fields, including inherited ones. get(null) reads the
            // value only for a static field.
            final Field constant = clazz.getField(fieldName);
            return constant.get(null);
        } catch (final ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (final IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (final NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Enum getEnumValue(final String qualifiedName) {
        final int split = qualifiedName.lastIndexOf('.');
        final String className = qualifiedName.substring(0, split);
        final String fieldName = qualifiedName.substring(split + 1);
        try {
            final Class<?> clazz = Class.forName(className);
            @SuppressWarnings("rawtypes")
            final Enum result = Enum.valueOf((Class) clazz, fieldName);
            return result;
        } catch (final ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
