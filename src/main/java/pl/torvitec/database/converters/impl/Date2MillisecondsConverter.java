/*
 * Stores a Date as its milliseconds since the epoch and rebuilds it from that number, with null
 * mapping to null in both directions; for example, 0L gives the epoch instant.
 */
package pl.torvitec.database.converters.impl;

import java.util.Date;
import java.util.Map;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;

public class Date2MillisecondsConverter implements Converter<Date, Long> {

    @Override
    public Long convertTo(Class<? extends Date> dateClass, Date source, Map<String, Object> arguments) throws ConversionException {
        if (source != null) {
            return source.getTime();
        }
        return null;
    }

    @Override
    public Date convertFrom(Class<? extends Date> dateClass, Long source, Map<String, Object> arguments) throws ConversionException {
        if (source != null) {
            return new Date(source);
        }
        return null;
    }
}
