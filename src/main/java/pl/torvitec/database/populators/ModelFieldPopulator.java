/*
 * Contract for moving one model attribute from a source S into the model, and from the model into
 * a target T, with a hints map passed in both directions.
 */
package pl.torvitec.database.populators;

import java.util.Map;

import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.ModelType;

public interface ModelFieldPopulator<S, T, TYPE extends ModelType, ATTR extends ModelAttribute> {

	<M extends Model> void populateFrom(S src, TYPE type, M model, ATTR attribute,
			Map<String, Object> hints) throws ConversionException;

	<M extends Model> void populateTo(TYPE type, M model, T target, ATTR attribute,
			Map<String, Object> hints) throws ConversionException;

}
