/*
 * Base state shared by persistent models: database id, external id, owner string, version, status,
 * timestamps and two attribute maps. Fields are package-private, so ModelHelper in this package
 * can write them, while code outside the package reads them through the getters. Subclass property
 * access goes through get and set, which delegate to a ModelContext built for this instance and
 * replaceable by detach. The identity helpers move or clear id, external id and version together,
 * and compare matches models by id, then external id, then version.
 */
package pl.torvitec.database.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.torvitec.database.annotations.BaseType;
import pl.torvitec.database.annotations.Convert;
import pl.torvitec.database.annotations.Default;
import pl.torvitec.database.annotations.Hidden;
import pl.torvitec.database.converters.impl.StringMap2StringConverter;
import pl.torvitec.database.enumerations.ModelStatus;
import pl.torvitec.database.schema.context.ModelContext;
import pl.torvitec.database.schema.context.impl.SimpleModelContext;

@BaseType
public abstract class Model {

	public static final String ID = "id";

	public static final String EXTERNAL_ID = "externalId";

	public static final String MODEL_STATUS = "modelStatus";

	public static final String MODEL_OWNER = "modelOwner";

	public static final String VERSION = "version";

	public static final String TYPE_CODE = "typeCode";

	public static final String CREATION_TIME = "creationTime";

	public static final String MODIFICATION_TIME = "modificationTime";

	public static final String PERSISTED_ATTRIBUTES = "persistedAttributes";

	/**
	 * Id of model
	 */
	Long id;

	/**
	 * external id
	 */
	String externalId;

	/**
	 * Model's owner
	 */
	String modelOwner;

	/**
	 * Model version
	 */
	@Default("1")
	long version;

	/**
	 * model status
	 */
	@Default("SAVED")
	ModelStatus modelStatus = ModelStatus.NEW;

	@Hidden
	boolean complete = true;

	/**
	 * Model creationTime date
	 */
	Date creationTime;

	/**
	 * Model modification date
	 */
	Date modificationTime;

	/**
	 * persisted attributes of model
	 */
	@Convert(instance = "stringMap2StringConverter",value = StringMap2StringConverter.class)
	Map<String, String> persistedAttributes = new HashMap<>();

	@Hidden
	Map<String, Object> instanceAttributes = new HashMap<>();

	/**
	 * Built with this instance as owner; get, set and detach all work through whatever context
	 * this field currently holds.
	 */
	@Hidden
	ModelContext modelContext = new SimpleModelContext(this);

	public Long getId() {
		return id;
	}

	/**
	 * @return the externalId
	 */
	public String getExternalId() {
		return externalId;
	}

	/**
	 * @return the modelOwner
	 */
	public String getModelOwner() {
		return modelOwner;
	}

	/**
	 * @return the version
	 */
	public Long getVersion() {
		return version;
	}

	/**
	 * @return the modelStatus
	 */
	public ModelStatus getModelStatus() {
		return modelStatus;
	}

	/**
	 * @return the creationTime
	 */
	public Date getCreationTime() {
		return creationTime;
	}

	/**
	 * @return the modificationTime
	 */
	public Date getModificationTime() {
		return modificationTime;
	}

	public boolean isSaved() {
		// A null id, or an id of zero or below, counts as unsaved.
		return id != null && id > 0;
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * Moves id, external id and version onto this model and clears them on the source, leaving one
	 * instance with that identity; returns false and changes nothing when the source has no id.
	 */
	public boolean migrateIdFrom(Model model) {
		// Check id to avoid duplicate setting ids to the same instance
		if (model.getId() != null) {
			this.id = model.getId();
			this.externalId = model.getExternalId();
			this.version = model.getVersion();
			model.id = null;
			model.externalId = null;
			model.version = 0;
			return true;
		}
		return false;
	}

	public void transformToNewModel() {
		// Acts only when an id is set; an unsaved model keeps its status and external id.
		if (this.id != null) {
			this.id = null;
			this.externalId = null;
			this.version = 0;
			this.modelStatus = ModelStatus.NEW;
		}
	}

	/**
	 * Treats the undecided null from compare as a match, so only a definite false counts as
	 * different; e.g. same id 7 with versions 2 and 3 gives null, hence true.
	 */
	public boolean compareSafe(Model model) {
		return !Boolean.FALSE.equals(compare(model));
	}

	/**
	 * Returns true, false, or null when identity matches but versions differ; model must not be
	 * null. Identity uses id if this side has one, else external id; with neither set the result
	 * is false.
	 */
	public Boolean compare(Model model) {
		if (this == model) {
			return true;
		}

		if (!getClass().equals(model.getClass())) {
			return false;
		}

		if (id != null) {
			if (!id.equals(model.id)) {
				return false;
			}
		} else if (externalId != null) {
			if (!externalId.equals(model.externalId)) {
				return false;
			}
		} else {
			return false;
		}

		if (version != model.version) {
			return null;
		}

		return true;
	}

	public Map<String, String> getPersistedAttributes() {
		return persistedAttributes;
	}

	public Map<String, Object> getInstanceAttributes() {
		return instanceAttributes;
	}

	public ModelContext getModelContext() {
		return modelContext;
	}

	public void detach() {
		// The context returns its own replacement, which is stored so later get and set calls use
		// it.
		modelContext = modelContext.detach();
	}

	protected <T> T get(String name) {
		return modelContext.getAttribute(name);
	}

	protected <T> void set(String name, T value) {
		modelContext.setAttribute(name, value);
	}
}
