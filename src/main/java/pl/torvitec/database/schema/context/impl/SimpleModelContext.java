package pl.torvitec.database.schema.context.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.context.ModelContext;

/**
 * Values sit in a plain map and fetched names in a list; neither is synchronized.
 */
public class SimpleModelContext implements ModelContext {

	/**
	 * A list, so contains is linear; markAttributeAsFetched keeps each name only once.
	 */
	protected Collection<String> fetchedAttributes = new ArrayList<String>();

	protected Map<String, Object> cache = new HashMap<String, Object>();

	protected Model model;

	public SimpleModelContext(Model model) {
		this.model = model;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAttribute(String attributeName) {

		// Set attribute as fetched if it was set prior or at same time
		// getAttribute was executed
		if (cache.containsKey(attributeName)) {
			markAttributeAsFetched(attributeName);
		}
		// A missing name returns null without marking it fetched; a name stored with null is
		// marked.
		return (T) cache.get(attributeName);
	}

	public <T> void setAttribute(String attributeName, T value) {

		// Objects can be now added to the list of fetched attributes
		// (unsynchronized)
		markAttributeAsFetched(attributeName);

		cache.put(attributeName, value);
	}

	public Map<String, Object> getFetchedAttributes() {
		// Returns the live cache map itself, not a copy.
		return cache;
	}

	public Collection<String> getFetchedAttributesNames() {
		return fetchedAttributes;
	}

	public boolean isAttributeFetched(String attributeName) {
		// If model isn't saved we should handle it like its fetched
		return !model.isSaved() || fetchedAttributes.contains(attributeName);
	}

	public void markAttributeAsFetched(String attributeName) {
		if (!fetchedAttributes.contains(attributeName)) {
			fetchedAttributes.add(attributeName);
		}
	}

	public void setCache(Map<String, Object> cache) {
		this.cache = cache;
	}

	public void setFetchedAttributes(Collection<String> fetchedAttributes) {
		this.fetchedAttributes = fetchedAttributes;
	}

	@Override
	public ModelContext detach() {
		// Already detached, so it returns itself.
		return this;
	}

}
