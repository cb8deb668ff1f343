/*
 * Static helpers for reflection and serialization: Base64 round-trips of Java-serialized objects,
 * walks up class hierarchies that collect supertypes, fields and methods, bean-style accessor
 * lookup by name, and resolution of a static field or enum constant from a dotted "class.member"
 * string. Accessor names are built with CamelCase and turned back into attribute names by
 * getAttributeNameForAccessor through camelCase.
 */
package pl.torvitec.core.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pl.torvitec.core.exceptions.ReflectionException;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Inverse of serialize: null gives null; otherwise the Base64 text is decoded and read back as
     * one serialized object.
     */
    public static Object deserialize(String object) throws IOException, ClassNotFoundException {
        Object obj = null;

        if (object != null) {
            byte[] data = Base64.decode(object, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));

            obj = ois.readObject();

            ois.close();
        }

        return obj;
    }

    public static String serialize(Serializable object) throws IOException {
        String text = null;

        if (object != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Closing flushes buffered object data into baos, so it must come before toByteArray
            // or the encoded bytes could be cut short.
            oos.close();

            text = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }

        return text;
    }

    /**
     * Works depth first, so each supertype is followed by its own supertypes. A type equal to
     * stopClass is skipped together with everything above it on that branch, and an interface
     * reached along several paths is listed more than once.
     */
    public static List<Class> getAllSuperclasses(Class clazz, Class stopClass, boolean tellObject) {
        List<Class> superclasses = new ArrayList<Class>();

        if (clazz.getSuperclass() != null && clazz.getSuperclass() != stopClass) {
            superclasses.add(clazz.getSuperclass());
            superclasses.addAll(getAllSuperclasses(clazz.getSuperclass(), stopClass, tellObject));
        }

        for (Class interfaze : clazz.getInterfaces()) {
            if (interfaze != stopClass) {
                superclasses.add(interfaze);
                superclasses.addAll(getAllSuperclasses(interfaze, stopClass, tellObject));
            }
        }

        return superclasses;
    }

    /**
     * Walks up while the class is stopClass or a subclass of it. Example with C extends B extends
     * A and stopClass A: includeParent false returns the declared fields of C, B and A, while true
     * stops at A and returns only those of C and B.
     */
    public static List<Field> getAllFields(Class clazz, Class stopClass, boolean includeParent) {
        List<Field> fields = new ArrayList<Field>();

        while (clazz != null && stopClass.isAssignableFrom(clazz) && !(includeParent && clazz == stopClass)) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));

            clazz = clazz.getSuperclass();
        }

        return fields;
    }

    /**
     * Returns the nearest declaration of any visibility, so a shadowing field wins, or null when
     * none matches; Object itself is never searched.
     */
    public static Field findField(Class clazz, String fieldName) {
        Field field = null;

        while (clazz != null && !Object.class.equals(clazz)) {
            try {
                field = clazz.getDeclaredField(fieldName);
                break;
            } catch (NoSuchFieldException e) {
                // not declared here, continue with the superclass
            }
            clazz = clazz.getSuperclass();
        }

        return field;
    }

    /**
     * Keeps public methods, inherited ones included, whose declaring type is inheritanceRoot or a
     * subtype of it, so methods declared by Object drop out when the root is narrower; bridge
     * methods are skipped.
     */
    public static List<Method> getPublicMethods(Class clazz, Class inheritanceRoot) {
        List<Method> methods = new ArrayList<Method>();

        for (Method method : clazz.getMethods()) {
            if (inheritanceRoot.isAssignableFrom(method.getDeclaringClass()) && !method.isBridge()) {
                methods.add(method);
            }
        }

        return methods;
    }

    /**
     * Collects declared methods of every visibility along the superclass chain only, not
     * interfaces; an overridden method appears once per declaring class, subclass first.
     */
    public static List<Method> getAllMethods(Class clazz, Class inheritanceRoot) {
        List<Method> methods = new ArrayList<Method>();

        while (clazz != null && inheritanceRoot.isAssignableFrom(clazz)) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (!method.isBridge()) {
                    methods.add(method);
                }
            }

            clazz = clazz.getSuperclass();
        }

        return methods;
    }

    /**
     * Matches by name only and ignores parameters; with overloads the pick depends on the order of
     * getMethods, which is not defined. Null when nothing matches.
     */
    public static Method findMethod(Class clazz, String methodName) {
        Method desiredMethod = null;

        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName)) {
                desiredMethod = method;
                break;
            }
        }

        return desiredMethod;
    }

    public static Method findSetterMethod(Class clazz, String attributeName) {
        return findMethod(clazz, "set" + CamelCase(attributeName));
    }

    /**
     * For "active" this tries getActive and then isActive.
     */
    public static Method findGetterMethod(Class clazz, String attributeName) {
        // try getter method first
        Method getterMethod = findMethod(clazz, "get" + CamelCase(attributeName));

        if (getterMethod == null) {
            // try boolean getter method second
            getterMethod = findMethod(clazz, "is" + CamelCase(attributeName));
        }

        return getterMethod;
    }

    /**
     * A plain prefix test: "getName" and "setName" give "name", "isReady" gives "ready", names
     * with none of the prefixes give null, and a bare "get" throws from camelCase on the empty
     * rest.
     */
    public static String getAttributeNameForAccessor(String accessorMethodName) {
        if (accessorMethodName.startsWith("get")) {
            return camelCase(accessorMethodName.substring(3));
        } else if (accessorMethodName.startsWith("is")) {
            return camelCase(accessorMethodName.substring(2));
        } else if (accessorMethodName.startsWith("set")) {
            return camelCase(accessorMethodName.substring(3));
        } else {
            return null;
        }
    }

    /**
     * Locale.ENGLISH keeps the result independent of the device locale; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String CamelCase(String name) {
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
    }

    public static String camelCase(String name) {
        return name.substring(0, 1).toLowerCase(Locale.ENGLISH) + name.substring(1);
    }

    /**
     * Exactly one parameter is required. A generic type resolves to its raw class, e.g.
     * List<String> gives List.class; other types use the erased parameter class.
     */
    public static Class getSetterArgumentType(Method setterMethod) {
        if (setterMethod.getGenericParameterTypes().length != 1) {
            throw new ReflectionException("Invalid setter method: " + setterMethod.getName());
        }

        Type argumentType = setterMethod.getGenericParameterTypes()[0];

        if (argumentType instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) argumentType).getRawType();
        }

        return setterMethod.getParameterTypes()[0];
    }

    public static Class getGetterArgumentType(Method getterMethod) {
        return getterMethod.getReturnType();
    }

    /**
     * Unlike Class.isPrimitive, void.class gives false here.
     */
    public static boolean isPrimitive(Class clazz) {
        return int.class == clazz
                || long.class == clazz
                || char.class == clazz
                || boolean.class == clazz
                || float.class == clazz
                || double.class == clazz
                || short.class == clazz
                || byte.class == clazz;
    }

    /**
     * Splits at the last dot, e.g. "java.lang.Integer.MAX_VALUE" reads Integer.MAX_VALUE; only
     * public static fields can be read, and loading or lookup failures surface as
     * IllegalArgumentException.
     */
    public static Object getStaticValue(String fullyQualifiedStaticFieldName) throws IllegalArgumentException {
        int n = fullyQualifiedStaticFieldName.lastIndexOf('.');
        String className = fullyQualifiedStaticFieldName.substring(0, n);
        String fieldName = fullyQualifiedStaticFieldName.substring(n + 1);
        try {
            Class<?> clazz = Class.forName(className);
            return clazz.getField(fieldName).get(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Same split as getStaticValue; an unknown constant name makes Enum.valueOf throw
     * IllegalArgumentException without wrapping.
     */
    public static Enum getEnumValue(String fullyQualifiedEnumValue) {

        int n = fullyQualifiedEnumValue.lastIndexOf('.');
        String enumName = fullyQualifiedEnumValue.substring(0, n);
        String enumValue = fullyQualifiedEnumValue.substring(n + 1);

        try {
            Class<? extends Enum> enumClass = (Class<? extends Enum>) Class.forName(enumName);
            return (Enum) Enum.valueOf(enumClass, enumValue);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
