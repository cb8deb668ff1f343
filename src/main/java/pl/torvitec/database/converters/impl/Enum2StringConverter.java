/*
 * Stores an enum constant by its declared name and restores it with Enum.valueOf on the requested
 * class, so renaming a constant stops stored values from being read.
 */
package pl.torvitec.database.converters.impl;

import java.util.Map;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;

public class Enum2StringConverter implements Converter<Enum, String> {

    @Override
    public String convertTo(Class<? extends Enum> enumClass, Enum source, Map<String, Object> arguments) throws ConversionException {
        if (source != null) {
            return source.name();
        }
        return null;
    }

    @Override
    public Enum convertFrom(Class<? extends Enum> enumClass, String source, Map<String, Object> arguments) throws ConversionException {
        if (source != null && enumClass != null) {
            try {
                // An unknown name is wrapped in ConversionException, while a null class or null
                // text gives null.
                return Enum.valueOf(enumClass, source);
            } catch (IllegalArgumentException iae) {
                throw new ConversionException(iae);
            }
        }
        return null;
    }
}
