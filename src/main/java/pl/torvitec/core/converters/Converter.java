package pl.torvitec.core.converters;

import java.util.Map;

import pl.torvitec.core.exceptions.ConversionException;

/**
 * General interface to implement converters for different values
 *
 * @param <SOURCE> Source value type
 * @param <TARGET> Target value type
 */
public interface Converter<SOURCE, TARGET> {
    /**
     * Method converts source data to target data type
     *
     * @param targetClass   Target class
     * @param source        Source data
     * @param enhancingData Additional enhancing data
     * @return Converted value
     * @throws ConversionException Is thrown when conversion is not possible
     */
    TARGET convertTo(Class<? extends SOURCE> targetClass, SOURCE source, Map<String, Object> enhancingData) throws ConversionException;

    /**
     * Method converts source data back to source data type
     *
     * @param sourceClass   Source class
     * @param target        Target data
     * @param enhancingData Additional enhancing data
     * @return Converted value
     * @throws ConversionException Is thrown when conversion is not possible
     */
    SOURCE convertFrom(Class<? extends SOURCE> sourceClass, TARGET target, Map<String, Object> enhancingData) throws ConversionException;
}
