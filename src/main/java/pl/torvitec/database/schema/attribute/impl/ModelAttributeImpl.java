/*
 * Describes one model attribute: its flags, a free-form property map, the Java field or accessor
 * behind it and the referenced model type. Values are read and written through the field by
 * reflection. For lazy attributes they go instead through the model's context, keyed by attribute
 * name. The type is resolved in this order: output type, field type, the accessor annotation's
 * type, then the accessor's return type. The reference, collection and simple classifications all
 * derive from whether a referenced type is set and from the collection flag.
 */
package pl.torvitec.database.schema.attribute.impl;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.ModelType;

public class ModelAttributeImpl implements ModelAttribute {

	private boolean essential;

	private boolean inherited;

	private Class outputType;

	private ModelType owner;

	private Map<String, Object> properties = new HashMap<String, Object>();

	private String name = null;

	private boolean id = false;

	private Field modelField = null;

	private Method modelAttributeAccessor = null;

	private ModelType referenceTable = null;

	private boolean lazy = false;

	private boolean collection = false;

	private boolean media = false;

	private Class<? extends Converter> converter = null;

	private String converterInstanceName = null;

	public ModelAttributeImpl() {
		super();
	}

	public <V> V getProperty(String propertyName) {
		// The cast is unchecked, so a wrong V fails only where the caller uses the value. A
		// missing property and a null-valued one both give null.
		return (V) properties.get(propertyName);
	}

	public boolean isPropertyTrue(String propertyName) {
		// Only a stored Boolean counts, so for a missing, null or string property both
		// isPropertyTrue and isPropertyFalse return false.
		return Boolean.TRUE.equals(properties.get(propertyName));
	}

	public boolean isPropertyFalse(String propertyName) {
		return Boolean.FALSE.equals(properties.get(propertyName));
	}

	public void setProperty(String propertyName, Object value) {
		properties.put(propertyName, value);
	}

	public boolean hasProperty(String propertyName) {
		return properties.containsKey(propertyName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets type of attribute field/accessor. Field type has higher priority.
	 * 
	 * @return Type of attribute field/accessor.
	 */
	public Class getExplicitType() {

		// Field type has higher priority than annotation property
		if (modelField != null) {
			return modelField.getType();
		} else if (modelAttributeAccessor != null) {
			// Requires the accessor to carry the Attribute annotation, because getAnnotation would
			// return null and the next line would then throw.
			pl.torvitec.database.annotations.Attribute attrAnn = modelAttributeAccessor
					.getAnnotation(pl.torvitec.database.annotations.Attribute.class);
			Class type = attrAnn.type();

			// void.class means the annotation set no type. Any other class, for example
			// Long.class, overrides the accessor's return type.
			if (type != void.class) {
				return type;
			}

			return modelAttributeAccessor.getReturnType();
		}
		// Null when neither a field nor an accessor is set, and getType also returns null then
		// unless an output type was set.
		return null;
	}

	public ModelType getOwner() {
		return owner;
	}

	public void setOwner(ModelType owner) {
		this.owner = owner;
	}

	public boolean isId() {
		return id;
	}

	public void setId(boolean id) {
		this.id = id;
	}

	public Class<? extends Converter> getConverter() {
		return converter;
	}

	public void setConverter(Class<? extends Converter> converter) {
		this.converter = converter;
	}

	public String getConverterInstanceName() {
		return converterInstanceName;
	}

	public void setConverterInstanceName(String converterInstanceName) {
		this.converterInstanceName = converterInstanceName;
	}

	public Class getType() {
		// Output type has higher priority than explicit type or field type
		if (outputType != null) {
			return outputType;
		}
		return getExplicitType();
	}

	/**
	 * Sets output type for attribute.
	 * 
	 * @param outputType
	 *            Output type for attribute.
	 */
	public void setOutputType(Class outputType) {
		this.outputType = outputType;
	}

	public ModelType getReferenceType() {
		return referenceTable;
	}

	public String getReferenceTypeName() {
		if (referenceTable != null) {
			return referenceTable.getName();
		}
		return null;
	}

	public void setReferenceTable(ModelType referenceTable) {
		this.referenceTable = referenceTable;
	}

	public Class<? extends Model> getReferenceClass() {
		if (referenceTable != null) {
			return referenceTable.getModelClass();
		}
		return null;
	}

	public boolean isCollection() {
		return collection;
	}

	public void setCollection(boolean collection) {
		this.collection = collection;
	}

	public boolean isReference() {
		// With a referenced type set, the collection flag decides the kind: true makes a
		// collection and false a reference. With no referenced type, the attribute is neither.
		return referenceTable != null && !collection;
	}

	public boolean isSimple() {
		// Simple means no referenced type name, so collection attributes are not simple either.
		return getReferenceTypeName() == null;
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	public boolean isEssential() {
		return essential;
	}

	public void setEssential(boolean essential) {
		this.essential = essential;
	}

	public boolean hasConverter() {
		return converter != null;
	}

	public boolean isConverterAsInstance() {
		// Null and an empty name both count as not set, because TextUtils.isEmpty treats them
		// alike. This check is separate from hasConverter.
		return !TextUtils.isEmpty(converterInstanceName);
	}

	public boolean isLazy() {
		return lazy;
	}

	public void setLazy(boolean lazy) {
		this.lazy = lazy;
	}

	public Field getModelField() {
		return modelField;
	}

	public void setModelField(Field modelField) {
		this.modelField = modelField;
	}

	public Method getModelAttributeAccessor() {
		return modelAttributeAccessor;
	}

	public void setModelAttributeAccessor(Method modelAttributeAccessor) {
		this.modelAttributeAccessor = modelAttributeAccessor;
	}

	public boolean isMedia() {
		return media;
	}

	public void setMedia(boolean media) {
		this.media = media;
	}

	/**
	 * Checks if attribute is valid and can be used. Attribute is valid if it
	 * is lazy loaded or has assigned Model field.
	 * 
	 * @return True if attribute is valid.
	 */
	public boolean isValid() {
		if (isLazy()) {
			return true;
		}

		// A non-lazy attribute needs a field, because getValue and setValue use only the field. An
		// accessor alone leaves the attribute invalid.
		if (getModelField() == null) {
			return false;
		}

		return true;
	}

	public Object getValue(Model model) {
		Object result = null;

		// A null model yields null here, and setValue ignores it, rather than throwing.
		if (model != null) {
			if (isLazy()) {
				// Lazy values come from the context cache by attribute name, so the field is not
				// used even if it is set.
				result = model.getModelContext().getAttribute(getName());
			} else {
				try {
					Field field = getModelField();
					// setAccessible lets private fields be read.
					field.setAccessible(true);
					result = field.get(model);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Can't get value of " + getName() + " field", e);
				}
			}
		}

		return result;
	}

	public void setValue(Model model, Object value) {
		if (model != null) {
			if (isLazy()) {
				model.getModelContext().setAttribute(getName(), value);
			} else {
				try {
					Field field = getModelField();
					field.setAccessible(true);

					field.set(model, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Can't set value for " + getName() + " field", e);
				} catch (IllegalArgumentException e) {
					throw new IllegalStateException("Can't set value for " + getName() + " field", e);
				}
			}
		}
	}
}
