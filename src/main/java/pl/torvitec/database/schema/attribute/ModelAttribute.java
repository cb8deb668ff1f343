package pl.torvitec.database.schema.attribute;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.type.ModelType;

/**
 * Interface for model attributes.
 */
public interface ModelAttribute extends Attribute {

	/**
	 * Gets attribute value.
	 * 
	 * @param model
	 *            Model object to which the attribute belongs.
	 * @return Value of the attribute.
	 */
	public Object getValue(Model model);

	/**
	 * Sets attribute value.
	 * 
	 * @param model
	 *            Model object to which the attribute belongs.
	 * @param value
	 *            Value that will be set.
	 */
	public void setValue(Model model, Object value);

	/**
	 * Gets attribute property value.
	 * 
	 * @param propertyName
	 *            Of attribute property
	 * @param <V>
	 *            Type in which property can be returned
	 * @return Value of the property.
	 */
	public <V> V getProperty(String propertyName);

	/**
	 * Checks if property is set to true
	 * 
	 * @param propertyName
	 *            Of attribute property
	 * @return true if property is set to true
	 */
	public boolean isPropertyTrue(String propertyName);

	/**
	 * Checks if property is set to false
	 *
	 * @param propertyName
	 *            Of attribute property
	 * @return true if property is set to false
	 */
	public boolean isPropertyFalse(String propertyName);

	/**
	 * Sets attribute property.
	 * 
	 * @param propertyName
	 *            Property name
	 * @param value
	 *            Value of the property.
	 */
	public void setProperty(String propertyName, Object value);

	/**
	 * Checks if attribute has given property.
	 * 
	 * @param propertyName
	 *            Property name.
	 */
	public boolean hasProperty(String propertyName);

	/**
	 * Checks if attribute is a reference to other model.
	 * 
	 * @return True if attribute is reference.
	 */
	public boolean isReference();

	/**
	 * Checks if attribute is a collection of other models.
	 * 
	 * @return True if attribute is collection.
	 */
	public boolean isCollection();

	/**
	 * Checks if attribute is not reference and should be saved in one table
	 * column.
	 * 
	 * @return True if attribute is simple.
	 */
	public boolean isSimple();

	/**
	 * Gets ModelType for reference/collection attributes.
	 * 
	 * @return ModelType of attribute.
	 */
	public ModelType getReferenceType();

	/**
	 * Gets name of referenced model type.
	 * 
	 * @return Name of referenced model type.
	 */
	public String getReferenceTypeName();

	/**
	 * Gets class of referenced model.
	 *
	 * @return Class of referenced model.
	 */
	public Class<? extends Model> getReferenceClass();

	/**
	 * Checks if attribute is inherited from other model (parent).
	 * 
	 * @return True if attribute is inherited.
	 */
	public boolean isInherited();

	/**
	 * Checks if attribute is lazy loaded. Lazy loaded attributes are loaded
	 * after Model is fetched from database.
	 * 
	 * @return True if attribute is lazy loaded.
	 */
	public boolean isLazy();

	/**
	 * Checks if attribute loading is essential.
	 * 
	 * @return True if attribute is essential.
	 */
	public boolean isEssential();

	/**
	 * Checks if attribute has converter class assigned.
	 * 
	 * @return True if converter is assigned.
	 */
	public boolean hasConverter();

	/**
	 * Checks if attribute uses converter instance or converter class.
	 * 
	 * @return True if uses converter instance.
	 */
	public boolean isConverterAsInstance();

	/**
	 * Gets converter class assigned to attribute.
	 * 
	 * @return Converter class assigned to attribute.
	 */
	public Class<? extends Converter> getConverter();

	/**
	 * Gets name of converter instance.
	 * 
	 * @return Name of converter instance.
	 */
	public String getConverterInstanceName();

	/**
	 * Gets type of attribute field/accessor.
	 * 
	 * @return Type of attribute field/accessor.
	 */
	public Class getExplicitType();

	/**
	 * Gets model type to which attribute belongs to.
	 * 
	 * @return Model type to which attribute belongs to.
	 */
	public ModelType getOwner();

	/**
	 * Checks if attribute saves media file.
	 * 
	 * @return True if attribute saves media file.
	 */
	public boolean isMedia();

	/**
	 * Checks if attribute is valid and can be used. Attribute is valid if it
	 * is lazy loaded or has assigned Model field.
	 * 
	 * @return True if attribute is valid.
	 */
	public boolean isValid();

}
