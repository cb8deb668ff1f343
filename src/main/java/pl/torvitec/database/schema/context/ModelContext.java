package pl.torvitec.database.schema.context;

import java.util.Collection;
import java.util.Map;

/**
 * Interface for model context implementation.
 */
public interface ModelContext {

	/**
	 * Gets model's attribute value based on attribute name. If attribute was
	 * set it is marked as fetched.
	 * 
	 * @param attributeName
	 *            Name of model attribute.
	 * @return Value of the attribute.
	 */
	public <T> T getAttribute(String attributeName);

	/**
	 * Sets model's attribute value. Attribute is marked as fetched.
	 * 
	 * @param attributeName
	 *            Name of attribute.
	 * @param value
	 *            Attribute value.
	 */
	public <T> void setAttribute(String attributeName, T value);

	/**
	 * Gets map of fetched attributes and their values. Includes attributes
	 * which are not marked as fetched.
	 * 
	 * @return Map of attributes and their values.
	 */
	public Map<String, Object> getFetchedAttributes();

	/**
	 * Checks if attribute was fetched (loaded from Database).
	 * 
	 * @param attributeName
	 *            Name of attribute.
	 * @return True if attribute was fetched.
	 */
	public boolean isAttributeFetched(String attributeName);

	/**
	 * Gets list of names of fetched attributes.
	 * 
	 * @return List of names of fetched attributes.
	 */
	public Collection<String> getFetchedAttributesNames();

	/**
	 * Marks attribute as fetched.
	 * 
	 * @param attributeName
	 *            Name of attribute.
	 */
	public void markAttributeAsFetched(String attributeName);

	/**
	 * Detaches Model context from Model.
	 */
	public ModelContext detach();
}
