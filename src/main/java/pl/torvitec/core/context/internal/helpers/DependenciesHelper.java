package pl.torvitec.core.context.internal.helpers;

import android.content.Context;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.converters.impl.String2ValueConverter;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.core.reflection.ReflectionUtils;

/**
 * Provides helper methods for dependencies
 */
public class DependenciesHelper {

    /**
     * Matches "@{option}(argument)": group 1 is the option name, which is never empty, and group 2
     * is the argument, which may be empty. For example, "@{config}(api.timeout)" gives option
     * "config" and argument "api.timeout".
     */
    public static final Pattern OPTIONS_PROPERTY_PATTERN = Pattern.compile("@\\{(.+)\\}\\((.*)\\)");

    protected Configuration configuration;

    protected Context context;

    protected String2ValueConverter valueConverter;

    /**
     * Creates object and stores initialization objects
     *
     * @param context       Current context
     * @param configuration Configuration object
     */
    public DependenciesHelper(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
        this.valueConverter = new String2ValueConverter();
    }

    /**
     * Converts string value into value of given type and applies placeholders if needed.
     *
     * @param type         Desired type of value object
     * @param value        String value to convert
     * @param placeholders Map of all placeholders to replace (with name as key and resolved value as value)
     * @return Value object
     * @throws pl.torvitec.core.exceptions.ConversionException If conversion from string is not possible
     */
    public Object convertValue(Class<?> type, String value, Map<String, Object> placeholders) throws ConversionException {
        return valueConverter.convertFrom(type, value, placeholders);
    }

    /**
     * Parses value of property of the object. This methods accepts value and type of property and parses it according to set type of property.
     *
     * @param targetClassName Name of the containing class (used in exceptions)
     * @param fieldName       Name of the field (used in exceptions)
     * @param type            Desired type of returning object
     * @param value           Value of the property
     * @return Parsed value of object
     */
    public Object getInstanceFromValue(String targetClassName, String fieldName, Class type, String value) {
        // find() is used rather than matches(), so text around the pattern is ignored.
        // "x@{enum}(A.B)y" is still treated as an enum option with argument "A.B".
        Matcher propertyOptions = OPTIONS_PROPERTY_PATTERN.matcher(value);

        if (propertyOptions.find()) {
            String optionString = propertyOptions.group(1);
            String optionValue = propertyOptions.group(2);

            // There is no default case. An unknown option name falls through to plain conversion
            // of the whole string.
            switch (optionString) {
                case "enum":
                    try {
                        Object enumInstance = ReflectionUtils.getEnumValue(optionValue);

                        // The field type must be the value's class or a supertype of it.
                        if (type.isAssignableFrom(enumInstance.getClass())) {
                            return enumInstance;
                        } else {
                            throw new TorvitecContextException("Enum value type is not valid for " + fieldName + " of " + targetClassName);
                        }
                    } catch (IllegalArgumentException
                            e) {
                        throw new TorvitecContextException("Enum value " + optionValue + " can not be resolved for " + fieldName + " of " + targetClassName);
                    }
                case "static":
                    try {
                        Object staticValue = ReflectionUtils.getStaticValue(optionValue);

                        // Static values arrive boxed, so a primitive field type is compared
                        // through its wrapper class. For example, an int field accepts an
                        // Integer value.
                        if (toWrapperType(type).isAssignableFrom(staticValue.getClass())) {
                            return staticValue;
                        } else {
                            throw new TorvitecContextException("Static value type is not valid for " + fieldName + " of " + targetClassName);
                        }
                    } catch (IllegalArgumentException
                            e) {
                        throw new TorvitecContextException("Static value " + optionValue + " can not be resolved for " + fieldName + " of " + targetClassName);
                    }
                case "config":
                    // Only String and the exact primitive types below are accepted. Boxed types
                    // such as Integer or Boolean fall into the final exception.
                    if (type.equals(String.class)) {
                        return configuration.getString(optionValue);
                    } else if (type.equals(double.class)) {
                        return configuration.getDouble(optionValue);
                    } else if (type.equals(float.class)) {
                        return configuration.getFloat(optionValue);
                    } else if (type.equals(long.class)) {
                        return configuration.getLong(optionValue);
                    } else if (type.equals(int.class)) {
                        return configuration.getInteger(optionValue);
                    } else if (type.equals(boolean.class)) {
                        return configuration.getBoolean(optionValue);
                    } else {
                        throw new TorvitecContextException("Field type of " + fieldName + " of " + targetClassName + " is not compatible with configuration return types");
                    }
            }
        }

        // Plain values are converted with no placeholder map, so no placeholders are replaced on
        // this path.
        return valueConverter.convertFrom(type, value, null);
    }

    private static Class<?> toWrapperType(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
