/*
 * Static writers for the package-private Model fields that Model otherwise exposes only through
 * getters, used wherever identity, owner, status, timestamps, completeness or context must be set
 * from outside a model.
 */
package pl.torvitec.database.models;

import java.util.Date;

import pl.torvitec.database.enumerations.ModelStatus;
import pl.torvitec.database.schema.attribute.Attribute;
import pl.torvitec.database.schema.context.ModelContext;
import pl.torvitec.database.schema.type.Type;

public final class ModelHelper {

	private ModelHelper() {
	}

	public static void setId(Model model, Long id) {
		model.id = id;
	}

	public static void setExternalId(Model model, String externalId) {
		model.externalId = externalId;
	}

	public static void setVersion(Model model, long version) {
		model.version = version;
	}

	public static void setOwner(Model model, Type type, long id, Attribute attribute) {
		setOwner(model, generateOwnerString(type, id, attribute));
	}

	/**
	 * Builds the owner tag from type name, owner id and attribute name, e.g. type order, id 5,
	 * attribute items gives [order]_[5]_[items].
	 */
	public static String generateOwnerString(Type type, long id, Attribute attribute) {
		return "[" + type.getName() + "]_[" + Long.toString(id) + "]_[" + attribute.getName() + "]";
	}

	public static void setOwner(Model model, String owner) {
		model.modelOwner = owner;
	}

	public static void setStatus(Model model, ModelStatus modelStatus) {
		model.modelStatus = modelStatus;
	}

	public static void setModelModificationTime(Model model, Date modificationTime) {
		model.modificationTime = modificationTime;
	}

	public static void setModelCreationTime(Model model, Date creationTime) {
		model.creationTime = creationTime;
	}

	public static void setModelComplete(Model model, boolean complete) {
		model.complete = complete;
	}

	/**
	 * Replaces the context that Model.get, set and detach delegate to, so attribute access
	 * afterwards goes through the new context.
	 */
	public static void setModelContext(Model model, ModelContext context) {
		model.modelContext = context;
	}
}
