/*
 * Copies a map of attribute values straight onto a model without conversion, skipping invalid
 * attributes and marking each written attribute fetched in the model's context.
 */
package pl.torvitec.database.populators.impl;

import java.util.Map;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.populators.Populator;
import pl.torvitec.database.schema.attribute.ModelAttribute;

public class ObjectPopulator implements Populator<Model, Map<ModelAttribute, Object>> {

	@Override
	public void populate(Model model, Map<ModelAttribute, Object> value) {
		for (Map.Entry<ModelAttribute, Object> attrEntry : value.entrySet()) {
			ModelAttribute attribute = attrEntry.getKey();
			if (attribute.isValid()) {
				attribute.setValue(model, attrEntry.getValue());
				model.getModelContext().markAttributeAsFetched(attribute.getName());
			}
		}
	}
}
