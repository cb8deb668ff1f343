/*
 * Maps the Algorithm enum to its ordinal for storage and back, so stored numbers depend on the
 * order in which the enum's constants are declared.
 */
package pl.torvitec.colorharmony.core.converters;

import java.util.Map;

import pl.torvitec.colors.enumerations.Algorithm;
import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;

public class Algorithm2IntConverter implements Converter<Algorithm, Integer> {

    @Override
    public Integer convertTo(Class<? extends Algorithm> objClass, Algorithm obj, Map<String, Object> customAttributes) throws ConversionException {
        // A null algorithm is stored as 0, the first constant's ordinal.
        if (obj != null)
            return obj.ordinal();

        return 0;
    }

    @Override
    public Algorithm convertFrom(Class<? extends Algorithm> convertedClass, Integer obj, Map<String, Object> customAttributes) throws ConversionException {
        Algorithm[] values = Algorithm.values();
        // Null or too-large numbers fall back to AUTOMATIC, for example 7 when only 4 constants
        // exist.
        if (obj != null && values.length > obj)
            return values[obj];

        return Algorithm.AUTOMATIC;
    }
}
