/*
 * Stores any Serializable as text produced by Utilities.serialize and restores it with
 * Utilities.deserialize. Null stays null in both directions, and IO or class lookup failures are
 * wrapped in ConversionException.
 */
package pl.torvitec.database.converters.impl;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.core.utils.Utilities;

public class Serializable2StringConverter implements Converter<Serializable, String> {

    @Override
    public String convertTo(Class<? extends Serializable> enumClass, Serializable source, Map<String, Object> arguments) throws ConversionException {
        if (source != null) {
            try {
                return Utilities.serialize(source);
            } catch (IOException e) {
                throw new ConversionException(e);
            }
        }
        return null;
    }

    @Override
    public Serializable convertFrom(Class<? extends Serializable> enumClass, String source, Map<String, Object> arguments) throws ConversionException {
        if (source != null) {
            try {
                // Class.cast throws ClassCastException when the stored object is not of the
                // requested class, for example after a field's declared type changes.
                return enumClass.cast(Utilities.deserialize(source));
            } catch (IOException | ClassNotFoundException e) {
                throw new ConversionException(e);
            }
        }
        return null;
    }
}
