/*
 * Sets up the app's shared object graph and its startup behaviour on top of TorvitecApplication.
 * configure sets the configuration sources and the network timeouts. setup registers named
 * instances and values, and each factory lambda looks up its dependencies by name through the
 * factory it receives. onContextReady then calls get() on the Realm wrapper, schedules hourly sync
 * work and makes sure a device id is stored. The launch-activity callbacks decide which tutorial
 * to start, and migrationStarted, once set by a pending database migration, blocks the first-run
 * and premium tutorials because nothing in this class resets it.
 */
package pl.torvitec.colorharmony

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import pl.torvitec.admob.AdmobExtension
import pl.torvitec.api.commons.configuration.builder.ApiCommonsConfigurationBuilder
import pl.torvitec.auth.AuthorizationExtension
import pl.torvitec.auth.configuration.builder.AuthConfigurationBuilder
import pl.torvitec.billing.BillingExtension
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.colorharmony.backup.service.BackupService
import pl.torvitec.colorharmony.backup.service.ExportService
import pl.torvitec.colorharmony.backup.service.ImportService
import pl.torvitec.colorharmony.colors.aco.AcoMediaStrategy
import pl.torvitec.colorharmony.colors.configuration.UserSettingsConfigurationObserver
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.helpers.ColorAlgorithmHelper
import pl.torvitec.colorharmony.colors.helpers.ImageColorHelper
import pl.torvitec.colorharmony.colors.helpers.RalColorHelper
import pl.torvitec.colorharmony.colors.services.SharedMediaService
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.data.RealmWrapper
import pl.torvitec.colorharmony.migration.DatabaseMigrationService
import pl.torvitec.colorharmony.synchronization.api.SynchronizationApi
import pl.torvitec.colorharmony.synchronization.api.SynchronizationApi.HealthStatus
import pl.torvitec.colorharmony.synchronization.service.SyncService
import pl.torvitec.colorharmony.ui.common.helpers.AnalyticsConsentAlertHelper
import pl.torvitec.colorharmony.ui.common.listeners.PurchaseListener
import pl.torvitec.colorharmony.ui.common.renderers.ColorDetailsRenderer
import pl.torvitec.colorharmony.ui.image.ImageProcessingState
import pl.torvitec.colorharmony.ui.tutorials.AfterUpgradeTo3TutorialActivity
import pl.torvitec.colorharmony.ui.tutorials.FirstRunTutorialActivity
import pl.torvitec.colorharmony.ui.tutorials.PremiumTutorialActivity
import pl.torvitec.commons.CommonsExtension
import pl.torvitec.commons.configuration.providers.SharedPreferencesConfigurationProvider
import pl.torvitec.core.annotations.ConfigurationObservers
import pl.torvitec.core.annotations.Requires
import pl.torvitec.core.app.TorvitecApplication
import pl.torvitec.core.app.TorvitecApplication.ApplicationLifecycleCallbacks
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.core.configuration.builder.ApplicationConfigurationBuilder
import pl.torvitec.core.context.InstanceFactory
import pl.torvitec.core.context.builder.ContextBuilder
import pl.torvitec.core.utils.AndroidUtils
import pl.torvitec.firebase.analytics.FirebaseAnalyticsExtension
import pl.torvitec.firebase.analytics.annotations.AnalyticsConsent
import pl.torvitec.google.play.billing.GooglePlayBillingExtension
import pl.torvitec.google.play.billing.annotations.PurchasesUpdateListeners
import pl.torvitec.media.MediaExtension

import retrofit2.Retrofit

@Requires(
    FirebaseAnalyticsExtension::class,
    AdmobExtension::class,
    BillingExtension::class,
    GooglePlayBillingExtension::class,
    MediaExtension::class,
    CommonsExtension::class,
    AuthorizationExtension::class
)
/**
 * Analytics consent is not requested automatically here; InitialActivity shows the alert itself
 * through AnalyticsConsentAlertHelper.
 */
@AnalyticsConsent(showRequestAlert = false)
@PurchasesUpdateListeners(PurchaseListener::class)
@ConfigurationObservers(UserSettingsConfigurationObserver::class)
@pl.torvitec.core.annotations.ApplicationLifecycleCallbacks
class ColorHarmonyApplication : TorvitecApplication(), ApplicationLifecycleCallbacks {

    private lateinit var healthStatus: MutableLiveData<HealthStatus>

    // Set when the database upgrade tutorial is shown, so other tutorials are skipped
    private var migrationStarted = false

    /**
     * Runs before setup, so the properties and sub-configurations added here are available through
     * the Configuration passed to setup.
     */
    override fun configure(configBuilder: ApplicationConfigurationBuilder) {
        // Backs the configuration with the app's default SharedPreferences file, the same file
        // that PreferenceManager.getDefaultSharedPreferences returns in onContextReady.
        configBuilder.registerConfigurationProvider(
            SharedPreferencesConfigurationProvider(
                this,
                AndroidUtils.getDefaultSharedPreferencesName(this),
                20,
                false
            )
        )
        // Stores the enum's name ("WEBP") as a plain string property, not the enum value itself,
        // so readers must convert it back by name.
        configBuilder.setProperty("bitmapImageCompressFormat", Bitmap.CompressFormat.WEBP.name)
        configBuilder.addConfiguration(
            AuthConfigurationBuilder()
                .setClientId("YOUR_CLIENT_ID")
                .setRedirectUrl("oauth://auth.example/callback")
        )
        // All three HTTP timeouts are set to 120 seconds, which gives long sync or upload calls up
        // to two minutes per phase before they fail.
        configBuilder.addConfiguration(
            ApiCommonsConfigurationBuilder()
                .setConnectionTimeoutInSeconds(120)
                .setReadTimeoutInSeconds(120)
                .setWriteTimeoutInSeconds(120)
        )
    }

    /**
     * Each addInstance entry binds a name to a type and a factory lambda. Dependencies are fetched
     * by name through f, so a renamed entry must be renamed in every getInstance call that uses
     * it.
     */
    override fun setup(context: ContextBuilder, configuration: Configuration) {
        context.addInstance("realm", RealmWrapper::class.java) { f ->
            RealmWrapper(f.getInstance("context"))
        }
        context.addInstance("dataSource", DataSource::class.java) { f ->
            DataSource(f.getInstance("realm"))
        }
        context.addInstance("colorFactory", ColorFactory::class.java) { f ->
            ColorFactory(f.getInstance("ralColorHelper"))
        }
        context.addInstance("colorAlgorithmHelper", ColorAlgorithmHelper::class.java) { f ->
            ColorAlgorithmHelper(f.getInstance("colorFactory"))
        }
        context.addInstance("ralColorHelper", RalColorHelper::class.java) { f ->
            RalColorHelper(f.getInstance("context"))
        }
        context.addInstance("imageColorHelper", ImageColorHelper::class.java) { f ->
            ImageColorHelper(f.getInstance("colorFactory"))
        }
        context.addInstance("colorDetailsRenderer", ColorDetailsRenderer::class.java) { f ->
            ColorDetailsRenderer(f.getInstance("context"))
        }
        // The context is cast to Context explicitly here, while the other entries let getInstance
        // infer the type from the constructor parameter.
        context.addInstance("sharedMediaService", SharedMediaService::class.java) { f ->
            SharedMediaService(
                f.getInstance("mediaStrategies"),
                f.getInstance("mediaIndexStore"),
                f.getInstance("context") as Context,
                configuration
            )
        }
        context.addInstance("acoMediaStrategy", AcoMediaStrategy::class.java) { f ->
            AcoMediaStrategy(
                f.getInstance("context"),
                f.getInstance("colorFactory")
            )
        }

        // Builds a named list whose only entry refers to the "acoMediaStrategy" instance by name,
        // not to an object.
        context.addList("defaultMediaStrategies")
            .add("acoMediaStrategy")

        // One Random instance, seeded with the current time in milliseconds, is shared by
        // everything that asks for "random".
        context.addValue("random", Random(System.currentTimeMillis()))

        // Two shared, initially empty maps: one maps String keys to Bitmaps and the other maps
        // UUIDs to Strings.
        context.addValueMap("saveBitmapMap", String::class.java, Bitmap::class.java)
        context.addValueMap("saveBitmapsMap", UUID::class.java, String::class.java)

        context.addInstance("databaseMigrationService", DatabaseMigrationService::class.java) { f ->
            DatabaseMigrationService(
                f.getInstance("context"),
                f.getInstance("mediaIndexStore"),
                configuration,
                f.getInstance("colorFactory")
            )
        }
        context.addInstance("userSettingsConfigurationObserver", UserSettingsConfigurationObserver::class.java) { f ->
            UserSettingsConfigurationObserver(f.getInstance("context"))
        }
        context.addInstance("purchaseListener", PurchaseListener::class.java) { f ->
            PurchaseListener(
                f.getInstance("googleBillingService"),
                configuration
            )
        }

        context.addInstance("backupService", BackupService::class.java) { f ->
            BackupService(
                f.getInstance("context"),
                f.getInstance("exportService"),
                f.getInstance("importService"),
                f.getInstance("mediaIndexStore")
            )
        }
        context.addInstance("exportService", ExportService::class.java) { f ->
            ExportService(f.getInstance("realm"))
        }
        context.addInstance("importService", ImportService::class.java) { f ->
            ImportService(
                f.getInstance("context"),
                f.getInstance("realm")
            )
        }

        // A single ImageProcessingState object registered as a value, so every consumer sees the
        // same mutable state.
        context.addValue("imageProcessingState", ImageProcessingState())

        context.addInstance("analyticsConsentAlertHelper", AnalyticsConsentAlertHelper::class.java) { f ->
            AnalyticsConsentAlertHelper(f.getInstance("analyticsConsentHelper"))
        }
        // The API implementation is generated by Retrofit from the SynchronizationApi interface,
        // using the "apiRetrofit" instance for its base URL and HTTP client.
        context.addInstance("synchronizationApi", SynchronizationApi::class.java) { f ->
            f.getInstance<Retrofit>("apiRetrofit")
                .create(SynchronizationApi::class.java)
        }
        // Starts with a default HealthStatus so observers get a value at once. SyncService
        // receives this same LiveData below and can update it.
        context.addValue(
            "healthStatus",
            MutableLiveData<HealthStatus>(HealthStatus())
        )
        // A default Subscription is also stored in a shared LiveData, so observers have a non-null
        // starting value.
        context.addValue(
            "subscription",
            MutableLiveData<Subscription>(Subscription())
        )
        context.addInstance("syncService", SyncService::class.java) { f ->
            SyncService(
                f.getInstance("dataSource"),
                f.getInstance("authorizationService"),
                f.getInstance("synchronizationApi"),
                f.getInstance("mediaService"),
                f.getInstance("healthStatus"),
                f.getInstance("torvitecBillingService")
            )
        }
    }

    /**
     * The super call runs first so the base class finishes its own context setup before this
     * method reads instances from the factory.
     */
    override fun onContextReady(instanceFactory: InstanceFactory) {
        super.onContextReady(instanceFactory)

        val dataSource: RealmWrapper = instanceFactory.getInstance("realm")

        // The result is discarded. The call only runs the wrapper's get() once at startup, before
        // sync work is scheduled.
        dataSource.get()

        // The minimum repeat interval is one hour. WorkManager may run the work later within each
        // period, depending on its constraints and the device state.
        val request = PeriodicWorkRequest
            .Builder(SyncService.SyncWorker::class.java, 1, TimeUnit.HOURS)
            .build()

        // The unique name with KEEP means that if "syncData" is already scheduled, the existing
        // request and its timing stay as they are, so the periodic job is never stacked or
        // restarted on each app start.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
            "syncData",
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
            instanceFactory.getInstance("context")
        )

        // Generate a device identifier once and keep it
        if (sharedPreferences.contains("deviceId").not()) {
            // The stored value is "android " followed by a random UUID. It is written only when
            // the key is absent, so it stays the same across launches. apply() writes it
            // asynchronously.
            sharedPreferences.edit().putString("deviceId", "android ${UUID.randomUUID()}").apply()
        }
    }

    override fun handleFirstApplicationStart(application: TorvitecApplication, version: Int) {
        val analyticsConsentAlertHelper = getInstance<AnalyticsConsentAlertHelper>(
            "analyticsConsentAlertHelper"
        )
        // Marks this as the app's first launch so the consent helper can use the flag when it
        // decides whether to show its alert.
        analyticsConsentAlertHelper.firstAppLaunch = true
    }

    override fun handleLaunchActivityStart(application: TorvitecApplication, activity: Activity) {
        super.handleLaunchActivityStart(application, activity)

        val databaseMigrationService = (activity.application as TorvitecApplication)
            .getInstance<DatabaseMigrationService>("databaseMigrationService")

        // When a migration is pending, the upgrade tutorial is started, and the flag is set so the
        // first-run and premium tutorials below are skipped. This only works if this callback runs
        // before them in the same launch.
        if (databaseMigrationService.shouldMigrate()) {
            migrationStarted = true
            activity.startActivity(
                Intent(activity, AfterUpgradeTo3TutorialActivity::class.java)
            )
        }
    }

    override fun handleFirstLaunchActivityStart(application: TorvitecApplication, activity: Activity, version: Int) {
        super.handleFirstLaunchActivityStart(application, activity, version)

        // The tutorialLaunched flag is set only when the first-run tutorial really starts, so the
        // consent helper knows a tutorial is showing.
        if (migrationStarted.not()) {
            val analyticsConsentAlertHelper = application.getInstance<AnalyticsConsentAlertHelper>(
                "analyticsConsentAlertHelper"
            )
            analyticsConsentAlertHelper.tutorialLaunched = true
            activity.startActivity(
                Intent(activity, FirstRunTutorialActivity::class.java)
            )
        }
    }

    override fun handleLaunchActivityStartAfterUpdate(application: TorvitecApplication, activity: Activity, previousVersion: Int, newVersion: Int) {
        super.handleLaunchActivityStartAfterUpdate(application, activity, previousVersion, newVersion)

        // For example, an update from version 119 to 125 shows the premium tutorial, but an update
        // from version 120 to 125 does not, and neither does any update while a migration is
        // running.
        if (previousVersion < 120 && migrationStarted.not()) {
            activity.startActivity(
                Intent(activity, PremiumTutorialActivity::class.java)
            )
        }
    }
}
