/*
 * Holds a model type's description in two hash maps: attributes keyed by name and free-form
 * properties keyed by string. Attribute lookups go by map key, and getAttributeForField also falls
 * back to the Java field behind each ModelAttributeImpl. The count of non-collection attributes is
 * computed on first request and cached, so ask for it only after all attributes are added. Master
 * type, type code, name and model class are plain settable fields.
 */
package pl.torvitec.database.schema.type.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.type.ModelType;

public class ModelTypeImpl implements ModelType {

    private ModelType masterType;
    private Map<String, Object> properties;
    private Map<String, ModelAttribute> attributes;
    private boolean isMasterType;
    private String typeCode;
    private String name;
    private Class<? extends Model> model;
    /**
     * Null until getRealAttributesCount first runs; addAttribute does not reset it.
     */
    private Integer realColumnCount;

    public ModelTypeImpl() {
        properties = new HashMap<>();
        attributes = new HashMap<>();
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public <V> V getProperty(String name) {
        // Unchecked cast: a Boolean property read as a String fails with ClassCastException at the
        // caller, not here.
        return (V) properties.get(name);
    }

    @Override
    public boolean isPropertyTrue(String name) {
        // Only a stored Boolean true counts; an absent key, a null value or the string "true" all
        // give false.
        return Boolean.TRUE.equals(properties.get(name));
    }

    @Override
    public boolean isPropertyFalse(String name) {
        // Not the negation of isPropertyTrue: an absent property is neither true nor false.
        return Boolean.FALSE.equals(properties.get(name));
    }

    @Override
    public boolean hasProperty(String name) {
        // True even for a key stored with a null value.
        return properties.containsKey(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String tableName) {
        this.name = tableName;
    }

    public boolean isMasterType() {
        return isMasterType;
    }

    public void markAsMasterType(boolean isMasterType) {
        this.isMasterType = isMasterType;
    }

    public ModelType getMasterType() {
        return masterType;
    }

    public void setMasterType(ModelType modelType) {
        this.masterType = modelType;
    }

    public Collection<ModelAttribute> getAttributes() {
        // Live view of the map's values in hash order, not insertion order.
        return attributes.values();
    }

    public void addAttribute(ModelAttribute attribute) {
        // A second attribute with the same name replaces the first.
        attributes.put(attribute.getName(), attribute);
    }

    public Class<? extends Model> getModelClass() {
        return model;
    }

    public void setModelClass(Class<? extends Model> modelClass) {
        this.model = modelClass;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public int getRealAttributesCount() {
        if (attributes != null) {
            // Example: attributes id, name and a collection tags give 2, and adding another column
            // afterwards still returns 2.
            if (realColumnCount == null) {
                realColumnCount = 0;
                for (ModelAttribute attribute : getAttributes()) {
                    if (!attribute.isCollection()) {
                        realColumnCount++;
                    }
                }
            }
            return realColumnCount;
        }
        return 0;
    }

    @Override
    public ModelAttribute getColumn(String attributeName) {
        if (attributes != null) {
            return attributes.get(attributeName);
        }
        return null;
    }

    public ModelAttribute getAttributeForField(String fieldName) {
        if (attributes != null) {
            ModelAttribute modelAttribute = attributes.get(fieldName);
            // The fallback compares field names ignoring case and returns the first match in map
            // iteration order. It considers only ModelAttributeImpl attributes that have a model
            // field.
            if (modelAttribute == null) {
                for (ModelAttribute attribute : getAttributes()) {
                    if (attribute instanceof ModelAttributeImpl) {
                        if (((ModelAttributeImpl) attribute).getModelField() != null
                                && fieldName.equalsIgnoreCase(((ModelAttributeImpl) attribute)
                                .getModelField()
                                .getName())) {
                            return attribute;
                        }
                    }
                }
            }
            return modelAttribute;
        }
        return null;
    }

}
