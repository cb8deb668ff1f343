/*
 * Registers the media module's services with the context builder and starts index loading and
 * migration once the context is ready. In setup, each factory lambda looks up its dependencies by
 * name or alias, so the concrete "default" registrations can be reached through aliases such as
 * "mediaService" or "mediaIndexStore". The same Configuration object is captured by the service
 * and bitmap strategy factories. onContextReady then initializes the index store and triggers a
 * migration. The observer named in the annotation triggers another migration whenever the storage
 * type setting changes.
 */
package pl.torvitec.media;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.concurrent.Executors;

import pl.torvitec.core.annotations.ConfigurationObservers;
import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.media.internal.json.ClassTypeAdapter;
import pl.torvitec.media.internal.json.UriTypeAdapter;
import pl.torvitec.media.internal.obeservers.MediaStorageTypeConfigurationObserver;
import pl.torvitec.media.internal.services.DefaultMediaIndexStore;
import pl.torvitec.media.internal.services.DefaultMediaMigrationService;
import pl.torvitec.media.internal.services.DefaultMediaService;
import pl.torvitec.media.internal.services.MediaIndexStore;
import pl.torvitec.media.internal.services.MediaMigrationService;
import pl.torvitec.media.internal.strategies.BitmapMediaStrategy;
import pl.torvitec.media.services.MediaService;
import pl.torvitec.media.strategies.MediaStrategy;

@Meta(name = "Torvitec Media")
@ConfigurationObservers(MediaStorageTypeConfigurationObserver.class)
public class MediaExtension implements Extension {

    /**
     * Property keys shared with MediaConfigurationBuilder, which writes them, and with the
     * observer, which compares incoming keys against MEDIA_STORAGE_TYPE_CONFIG_KEY.
     */
    public static final String MEDIA_STORAGE_TYPE_CONFIG_KEY = "mediaStorageType";
    public static final String BITMAP_IMAGE_COMPRESS_FORMAT_CONFIG_KEY = "bitmapImageCompressFormat";
    public static final String BITMAP_IMAGE_COMPRESS_QUALITY_CONFIG_KEY = "bitmapImageCompressQuality";
    public static final String BITMAP_SHARED_STORAGE_RELATIVE_PATH_CONFIG_KEY = "bitmapSharedStorageRelPath";
    public static final String USE_FALLBACK_LOCATIONS_CONFIG_KEY = "lookForMediaInFallbackLocations";

    @Override
    public void setup(ContextBuilder contextBuilder, Configuration configuration) {
        // Each withAlias names the registration just before it in the chain. The service receives
        // its strategies through "mediaStrategies", an alias of the list "defaultMediaStrategies",
        // which here holds only "bitmapMediaStrategy". The migration service factory creates a new
        // cached thread pool each time it runs.
        contextBuilder.addInstance("defaultMediaService", DefaultMediaService.class, context -> new DefaultMediaService((List) context.getInstance("mediaStrategies"), (MediaIndexStore) context.getInstance("mediaIndexStore"), (Context) context.getInstance("context"), configuration))
                .withAlias("mediaService")
                .addInstance("defaultBitmapMediaStrategy", BitmapMediaStrategy.class, context -> new BitmapMediaStrategy(configuration, (Context) context.getInstance("context")))
                .withAlias("bitmapMediaStrategy")
                .addList("defaultMediaStrategies", MediaStrategy.class)
                .add("bitmapMediaStrategy")
                .withAlias("mediaStrategies")
                .addInstance("defaultMediaIndexStore", DefaultMediaIndexStore.class, context -> new DefaultMediaIndexStore((Context) context.getInstance("context"), (Gson) context.getInstance("mediaGson")))
                .withAlias("mediaIndexStore")
                .addInstance("defaultMediaMigrationService", DefaultMediaMigrationService.class, context -> new DefaultMediaMigrationService((MediaIndexStore) context.getInstance("mediaIndexStore"), (MediaService) context.getInstance("mediaService"), Executors.newCachedThreadPool()))
                .withAlias("mediaMigrationService")
                .addInstance("mediaStorageTypeConfigurationObserver", MediaStorageTypeConfigurationObserver.class, context -> new MediaStorageTypeConfigurationObserver((MediaMigrationService) context.getInstance("mediaMigrationService")))
                .addInstance("mediaGson", Gson.class, factory -> {
                    // The index store's Gson: the adapters let stored entries hold Class and Uri
                    // values as plain JSON strings, and pretty printing makes the written JSON
                    // indented.
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(Class.class, new ClassTypeAdapter());
                    builder.registerTypeAdapter(Uri.class, new UriTypeAdapter());
                    builder.setPrettyPrinting();
                    return builder.create();
                });
    }

    @Override
    public void onContextReady(InstanceFactory instanceFactory) {
        // The index store is initialized before the migration is triggered, so the migration
        // service, which was built with this same store, runs against an initialized index.
        MediaIndexStore mediaIndexStore = (MediaIndexStore) instanceFactory.getInstance("mediaIndexStore");
        mediaIndexStore.initialize();

        MediaMigrationService mediaMigrationService = (MediaMigrationService) instanceFactory.getInstance("mediaMigrationService");
        mediaMigrationService.triggerMigrationNow();
    }
}
