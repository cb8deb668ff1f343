/*
 * A model context that, on detach, walks the owning type's lazy attributes and detaches the models
 * they hold. It then returns a plain SimpleModelContext. The new context shares this one's cache
 * and its list of fetched names. depth controls whether this cascade runs.
 */
package pl.torvitec.database.schema.context.impl;

import java.util.Collection;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.context.ModelContext;
import pl.torvitec.database.schema.type.ModelType;

public class DetachableModelContext extends SimpleModelContext {

	protected ModelType type;

	protected int depth;

	public DetachableModelContext(Model model, ModelType type, int depth) {
		super(model);
		this.type = type;
		this.depth = depth;
	}

	public ModelContext detach() {

		Object attributeValue;

		// Detach models referenced by lazy attributes
		for (ModelAttribute attr : type.getAttributes()) {
			if (attr.isLazy()) {
				// The read comes before the depth check, so any cached name is marked as fetched
				// even when the cascade is skipped.
				attributeValue = getAttribute(attr.getName());
				// -1 means no limit. Zero or any other negative value skips the cascade for every
				// attribute: for example depth 0 skips, while 2 and -1 both cascade.
				if (depth <= 0 && depth != -1) {
					continue;
				}

				// Remove connection between models by detaching other model if
				// connection exists
				if (attr.isReference()) {
					if (attributeValue instanceof Model) {
						((Model) attributeValue).detach();
					}
				}

				if (attr.isCollection() && attributeValue != null) {
					// Assumes a lazy collection value is a Collection, and skips any element that
					// is not a Model.
					for (Object object : (Collection) attributeValue) {
						if (object instanceof Model) {
							((Model) object).detach();
						}
					}
				}
			}
		}

		// The cache map and fetched list are passed on, not copied, so later changes through
		// either context show in both.
		SimpleModelContext detachedContext = new SimpleModelContext(model);
		detachedContext.setCache(cache);
		detachedContext.setFetchedAttributes(fetchedAttributes);

		return detachedContext;
	}

}
