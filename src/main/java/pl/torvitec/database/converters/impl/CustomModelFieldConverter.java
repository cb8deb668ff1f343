/*
 * Base for field converters that need more than the value itself. It reads the current Android
 * context, model, type and attribute from reserved keys of the arguments map. It also lets a
 * converter ask for an attribute to be populated again after the first pass.
 */
package pl.torvitec.database.converters.impl;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.ModelType;

public abstract class CustomModelFieldConverter<SOURCE, TARGET> implements Converter<SOURCE, TARGET> {

    protected Context getContext(Map<String, Object> arguments) {
        return (Context) arguments.get("_current_context");
    }

    /**
     * These are unchecked casts: a wrong type in the map surfaces as ClassCastException at the
     * caller's assignment, and an absent key gives null.
     */
    protected <M extends Model> M getModel(Map<String, Object> arguments) {
        return (M) arguments.get("_current_model");
    }

    protected <T extends ModelType> T getType(Map<String, Object> arguments) {
        return (T) arguments.get("_current_type");
    }

    protected <A extends ModelAttribute> A getAttribute(Map<String, Object> arguments) {
        return (A) arguments.get("_current_attr");
    }

    protected void forceRepopulateAttribute(String attributeName, Map<String, Object> arguments) {
        Object collectionObject = arguments.get("_repopulate_attrs");
        // An existing collection is extended in place; otherwise, including when the key holds a
        // non-collection value, the value is replaced by a new set holding just this name.
        if (collectionObject instanceof Collection<?>) {
            ((Collection) collectionObject).add(attributeName);
        } else {
            Set<String> attributes = new HashSet<>();
            attributes.add(attributeName);
            arguments.put("_repopulate_attrs", attributes);
        }
    }
}
