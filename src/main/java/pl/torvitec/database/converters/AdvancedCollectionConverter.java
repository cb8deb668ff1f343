package pl.torvitec.database.converters;

import java.util.Collection;
import java.util.Map;

import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.database.models.Model;

/**
 * Advanced collection converter that receives
 * additional context variables including
 * context originating from the parent attribute
 *
 * @param <T> list representing type used to store data
 */
public interface AdvancedCollectionConverter<T> {

    /**
     * Converts list of models to desired type
     *
     * @param modelClass model class
     * @param models model values
     * @param converterContext converter context
     * @return converted value
     * @throws ConversionException when conversion is not possible
     */
    T convertTo(Class<Model> modelClass, Collection<Model> models, Map<String, Object> converterContext) throws ConversionException;

    /**
     * Converts source value back to list of models
     *
     * @param modelClass model class
     * @param from value to convert
     * @param converterContext converter context
     * @return model values
     * @throws ConversionException when conversion is not possible
     */
    Collection<? extends Model> convertFrom(Class<Model> modelClass, T from, Map<String, Object> converterContext) throws ConversionException;

}
