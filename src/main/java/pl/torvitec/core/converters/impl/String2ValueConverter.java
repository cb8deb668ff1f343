/*
 * Converts between configuration strings and Java values: convertTo renders a value as text, and
 * convertFrom parses text into the requested String, primitive, wrapper or Class type.
 */
package pl.torvitec.core.converters.impl;

import java.util.Map;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;

/**
 * Implementation for converting XML configuration String value to Java native types
 */
public class String2ValueConverter implements Converter<Object, String> {
    /**
     * A Class is written as its fully qualified name, which is the form convertFrom reads back
     * through Class.forName.
     */
    @Override
    public String convertTo(Class<?> targetClass, Object source, Map<String, Object> enhancingData) throws ConversionException {
        if (source instanceof Class) {
            return ((Class) source).getName();
        }
        return source.toString();
    }

    /**
     * Primitive and wrapper classes share a branch and the result is boxed, so "42" with int.class
     * gives Integer 42.
     */
    @Override
    public Object convertFrom(Class<?> sourceClass, String target, Map<String, Object> enhancingData) throws ConversionException {
        if (sourceClass == String.class)
            return target;
        try {
        if (sourceClass == Integer.TYPE || sourceClass == Integer.class)
            return Integer.parseInt(target);
        if (sourceClass == Long.TYPE || sourceClass == Long.class)
            return Long.parseLong(target);
        // Never fails: only "true" in any letter case gives true, so "yes" gives false.
        if (sourceClass == Boolean.TYPE || sourceClass == Boolean.class)
            return Boolean.parseBoolean(target);
        if (sourceClass == Short.TYPE || sourceClass == Short.class)
            return Short.parseShort(target);
        if (sourceClass == Byte.TYPE || sourceClass == Byte.class)
            return Byte.parseByte(target);
        if (sourceClass == Double.TYPE || sourceClass == Double.class)
            return Double.parseDouble(target);
        if (sourceClass == Float.TYPE || sourceClass == Float.class)
            return Float.parseFloat(target);
        }
        catch (NumberFormatException e) {
            throw new ConversionException(e);
        }
        if (sourceClass == Class.class) {
            try {
                return Class.forName(target);
            }
            catch (ClassNotFoundException e) {
                throw new ConversionException(e);
            }
        }
        // Any other requested type ends here, e.g. Character.class gives "Unknown type:
        // Character".
        throw new ConversionException("Unknown type: " + sourceClass.getSimpleName());
    }
}
