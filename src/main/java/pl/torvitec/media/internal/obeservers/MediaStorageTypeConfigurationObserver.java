/*
 * Observes configuration changes and asks the migration service to migrate immediately whenever
 * the media storage type key changes. Changes to any other key are ignored.
 */
package pl.torvitec.media.internal.obeservers;

import java.io.Serializable;

import pl.torvitec.core.configuration.ConfigurationObserver;
import pl.torvitec.media.internal.services.MediaMigrationService;

import static pl.torvitec.media.MediaExtension.MEDIA_STORAGE_TYPE_CONFIG_KEY;

public class MediaStorageTypeConfigurationObserver implements ConfigurationObserver {

    private MediaMigrationService mediaMigrationService;

    public MediaStorageTypeConfigurationObserver(MediaMigrationService mediaMigrationService) {
        this.mediaMigrationService = mediaMigrationService;
    }

    @Override
    public void propertyChanged(String key, Serializable newValue) {
        // Only the key is checked; newValue is not passed on, so setting the same storage type
        // again still triggers a migration.
        if (MEDIA_STORAGE_TYPE_CONFIG_KEY.equals(key))
            mediaMigrationService.triggerMigrationNow();
    }

}
