package pl.torvitec.media.internal.services;

/**
 * Service for performing data migration to shared storage.
 */
public interface MediaMigrationService {

    /**
     * Status of a migration.
     */
    enum MigrationStatus {
        PENDING,
        RUNNING,
        SUCCESS,
        ERRORS,
        FAILURE
    }

    /**
     * Triggers migration to shared storage.
     */
    void triggerMigrationNow();

    /**
     * Returns progress of current migration or last finished migration.
     *
     * @return progress of current migration or last finished migration.
     */
    Double getMigrationProgress();

    /**
     * Gets the status of last migration that occurred.
     *
     * @return the status of last migration that occurred.
     */
    MigrationStatus getLastMigrationStatus();

}
