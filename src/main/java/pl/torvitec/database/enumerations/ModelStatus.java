package pl.torvitec.database.enumerations;

/**
 * Describes relation between current model state and original data in persistence.
 * <b>NEW</b>
 * <b>SYNCED</b>
 * <b>CACHED</b>
 * <b>SAVED</b>
 * <b>REMOVED</b>
 * <b>IMPORTED</b>
 * <b>MODIFIED</b>
 * <b>OUTDATED</b>
 * <b>APPROVED</b>
 *
 */
public enum ModelStatus {
	/**
	 * Freshly created model
	 */
	NEW,
	/**
	 * Synced from server
	 */
	SYNCED,
	/**
	 * Loaded instance with only the basic fields
	 */
	CACHED,
	/**
	 * Already saved in persistence
	 */
	SAVED,
	/**
	 * Removed from the persistence
	 */
	REMOVED,
	/**
	 * Imported from Json
	 */
	IMPORTED,
	/**
	 * Modified and now is different than persisted version
	 */
	MODIFIED,
	/**
	 * Represents older model than found in persistence (model version comparison)
	 */
	OUTDATED,
	/**
	 * Done remotely, approved but not synchronized locally
	 */
	APPROVED
}
