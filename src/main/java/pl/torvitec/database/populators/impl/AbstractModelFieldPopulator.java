/*
 * Template for per-attribute population: subclasses read a raw value from a source and write a
 * value into a target, while this class applies the attribute's optional converter in between.
 * populateFrom reads raw, converts, sets the model attribute and marks it fetched; populateTo
 * reads the attribute, converts, then writes to the target. Custom model field converters get a
 * private copy of the hints holding the current model and attribute, and a non-null
 * _repopulate_attrs they add is copied back into the caller's hints. Minor conversion failures are
 * logged and skipped; other runtime failures become ConversionException.
 */
package pl.torvitec.database.populators.impl;

import java.util.HashMap;
import java.util.Map;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.core.exceptions.MinorConversionException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.database.converters.impl.CustomModelFieldConverter;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.populators.ModelFieldPopulator;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.ModelType;

public abstract class AbstractModelFieldPopulator<S, T, TYPE extends ModelType, ATTR extends ModelAttribute>
		implements
			ModelFieldPopulator<S, T, TYPE, ATTR> {

	private static final String TAG = "ModelFieldPopulator";

	/**
	 * Must be set through setContextManager before any attribute whose converter is resolved as a
	 * named instance is processed.
	 */
	protected ContextManager contextManager;

	protected abstract Object doConvertFrom(S target, final Model model, TYPE type, ATTR attribute);

	protected abstract void doPopulateTo(T target, Object value, Model model, TYPE type,
			ATTR attribute);

	@Override
	public <M extends Model> void populateTo(TYPE type, M model, T target, ATTR attribute,
			Map<String, Object> hints) throws ConversionException {
		if (attribute.isValid()) {
			try {
				try {
					if (hasConverter(attribute)) {
						Converter converter = getConverter(attribute);
						Object original = attribute.getValue(model);
						// Other converters share the caller's map directly, so their hint changes
						// reach the caller without the copy-back below.
						Map<String, Object> localHints = hints;
						if (converter instanceof CustomModelFieldConverter) {
							localHints = new HashMap<>(hints);
							localHints.put("_current_model", model);
							localHints.put("_current_attr", attribute);
						}
						Object value = converter.convertTo(attribute.getExplicitType(), original,
								localHints);
						// Matters for the copy: a _repopulate_attrs set by a custom converter is
						// propagated to the caller's hints, while a null value is not written
						// back.
						if (localHints.containsKey("_repopulate_attrs")) {
							Object updatedAttrs = localHints
									.get("_repopulate_attrs");
							if (updatedAttrs != null) {
								hints.put("_repopulate_attrs", updatedAttrs);
							}
						}
						doPopulateTo(target, value, model, type, attribute);
					} else {
						doPopulateTo(target, attribute.getValue(model), model, type, attribute);
					}
				} catch (MinorConversionException mce) {
					Log.w(TAG, "Cannot populate field: " + attribute.getName() + " of "
							+ type.getTypeCode(), mce);
				}
				// attributes of unsaved models are marked as fetched
				if (!model.isSaved()) {
					model.getModelContext().markAttributeAsFetched(attribute.getName());
				}
			} catch (RuntimeException e) {
				// ConversionException is unchecked, so one thrown inside, including from
				// getConverter or doPopulateTo, is wrapped again with this message prefix.
				throw new ConversionException("Cannot convert model - " + e.getMessage(), e);
			}
		}
	}

	@Override
	public <M extends Model> void populateFrom(S src, TYPE type, M model, ATTR attribute,
			Map<String, Object> hints) throws ConversionException {
		if (attribute.isValid()) {
			try {
				Object value;
				if (hasConverter(attribute)) {
					Converter converter = getConverter(attribute);
					// The raw source value is read first, so convertFrom receives the storage
					// form.
					Object intermediate = doConvertFrom(src, model, type, attribute);
					Map<String, Object> localHints = hints;
					if (converter instanceof CustomModelFieldConverter) {
						localHints = new HashMap<>(hints);
						localHints.put("_current_model", model);
						localHints.put("_current_attr", attribute);
					}
					value = converter.convertFrom(attribute.getExplicitType(), intermediate,
							localHints);
					if (localHints.containsKey("_repopulate_attrs")) {
						Object updatedAttrs = localHints
								.get("_repopulate_attrs");
						if (updatedAttrs != null) {
							hints.put("_repopulate_attrs", updatedAttrs);
						}
					}
				} else {
					value = doConvertFrom(src, model, type, attribute);
				}
				attribute.setValue(model, value);
				model.getModelContext().markAttributeAsFetched(attribute.getName());
			} catch (MinorConversionException mce) {
				Log.w(TAG, "Cannot populate field: " + attribute.getName() + " of "
						+ type.getTypeCode(), mce);
			} catch (RuntimeException e) {
				throw new ConversionException("Cannot convert model", e);
			}
		}
	}

	protected boolean hasConverter(ATTR attr) {
		return attr.hasConverter();
	}

	protected Converter getConverter(ATTR attr) {
		// Retrieve converter as an instance from ContextManager
		if (attr.isConverterAsInstance()) {
			return (Converter) contextManager.getInstance(attr.getConverterInstanceName());
			// Create an instance of the Attribute's converter (providing that
			// it has an no-args constructor)
		} else {
			// A new converter is created on every call; both reflection failures report the
			// converter's class name.
			try {
				return attr.getConverter().newInstance();
			} catch (IllegalAccessException e) {
				throw new ConversionException(
						"Can't create instance of provided converter: " + attr.getConverter().getName());
			} catch (InstantiationException e) {
				throw new ConversionException(
						"Can't create instance of provided converter: " + attr.getConverter().getName());
			}
		}
	}

	public void setContextManager(ContextManager contextManager) {
		this.contextManager = contextManager;
	}
}
