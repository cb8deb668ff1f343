package pl.torvitec.database.converters;

import java.util.List;
import java.util.Map;

import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;

/**
 * Model converter that converts from model to simple form and back
 *
 * @param <S> source type converted back to model
 * @param <T> target type model is converted to
 * @param <A> attribute type
 */
public interface ModelConverter<S, T, A extends ModelAttribute> {

    /**
     * Keys for entries in the shared converterContext map. Converters that read or write an entry
     * must use the same string, so renaming one changes what existing converters find. S and T are
     * separate type parameters, so convertFrom accepts the output of convertTo only when both are
     * the same type.
     */
    String CONTEXT_KEY = "_current_context";
    String TYPE_KEY = "_current_type";
    String MODEL_KEY = "_current_model";
    String ATTRIBUTE_KEY = "_current_attr";
    String REPOPULATE_ATTRS_KEY = "_repopulate_attrs";

    /**
     * Converts model type to default valid type
     *
     * @param modelType model type
     * @param from from value
     * @param attributes attribute list
     * @param converterContext converter context
     * @param <M> model type parameter
     * @return converted value
     * @throws ConversionException when conversion is not possible
     */
    <M extends Model> T convertTo(Class<M> modelType, M from, List<A> attributes, Map<String, Object> converterContext) throws ConversionException;

    /**
     * Converts from default type to model
     *
     * @param modelType model type
     * @param value to convert
     * @param attributes attribute list
     * @param converterContext converter context
     * @param <M> model type parameter
     * @return converted model
     * @throws ConversionException when conversion is not possible
     */
    <M extends Model> M convertFrom(Class<M> modelType, S value, List<A> attributes, Map<String, Object> converterContext) throws ConversionException;

}
