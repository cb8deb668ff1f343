/*
 * Describes a model class as a named type whose entries are ModelAttribute. It adds a link to a
 * master type, a type code, a count of real attributes, lookup by field name and a property map
 * read by name.
 */
package pl.torvitec.database.schema.type;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;

public interface ModelType extends Type<ModelAttribute> {

    public Class<? extends Model> getModelClass();

    public void setModelClass(Class<? extends Model> modelClass);

    public boolean isMasterType();

    public ModelType getMasterType();

    public String getTypeCode();

    public int getRealAttributesCount();

    public ModelAttribute getAttributeForField(String fieldName);

    /**
     * In ModelTypeImpl the cast is unchecked: the caller picks V, and a wrong choice fails only
     * where the value is used.
     */
    public <V> V getProperty(String name);

    public boolean isPropertyTrue(String name);

    public boolean isPropertyFalse(String name);

    public boolean hasProperty(String name);

}
