package pl.torvitec.core.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.TorvitecRuntimeException;
import pl.torvitec.core.logger.Log;

/**
 * Cronjob which runs with a predefined frequency from the configuration {@code cronjob.frequency.[NAME_OF_THE_CRONJOB]} <br>
 * and uses the {@link LocalBinder} class to return the current instance of the cronjob.
 */
public abstract class ConfigurableCronJob extends CronJob {

    /**
     * The job name, lowercased, is appended to this prefix to form the frequency key.
     */
    public static final String CONFIG_CRONJOB_FREQUENCY = "cronjob.frequency.";
    public static final String EXTRA_CONFIGURATION = "configuration";

    protected Torvitec torvitec;
    protected Configuration configuration;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is a serialized HashMap, and its entries are copied into a fresh
        // Configuration. A missing extra, or one that deserializes to null, falls back to
        // recovery. A START_STICKY restart delivers a null intent, so it always takes the recovery
        // path.
        if (intent != null && intent.hasExtra(EXTRA_CONFIGURATION)) {
            final HashMap temp = (HashMap) intent.getSerializableExtra(EXTRA_CONFIGURATION);
            if(temp != null) {
                TorvitecConfiguration config = new TorvitecConfiguration();
                config.putAll(temp);
                startWithConfiguration(config, true);
            } else {
                startWithoutConfiguration(true);
            }
        } else {
            startWithoutConfiguration(true);
        }
        return START_STICKY;
    }

    /**
     * Start cronjob immediately and use the configured update frequency.
     * @param configuration {@link Configuration} for the job
     */
    public void startNow(@NonNull Configuration configuration) {
        startWithConfiguration(configuration, false);
    }

    /**
     * Start cronjob immediately.
     * @param configuration {@link Configuration} for the job
     * @param frequency update frequency for the job in milliseconds. Passing values lower or equal to zero will result in one-time call.
     */
    public void startNow(@NonNull Configuration configuration, long frequency) {
        startWithConfiguration(configuration, frequency, false);
    }

    /**
     * Attach listener to the job and start it immediately.
     * @param configuration {@link Configuration} for the job
     * @param listener listener {@link CronJobListener} for the job will be registered
     */
    public void startNow(@NonNull Configuration configuration, CronJobListener listener) {
        // The listener is registered before the start, so it can see the PREPARATION status and
        // the start callbacks.
        this.registerListener(listener);
        this.startNow(configuration);
    }

    /**
     * Attach listener to the job and start it immediately.
     * @param configuration {@link Configuration} for the job
     * @param listener listener {@link CronJobListener} for the job will be registered
     * @param frequency update frequency for the job in milliseconds. Passing values lower or equal to zero will result in one-time call.
     */
    public void startNow(@NonNull Configuration configuration, CronJobListener listener, long frequency) {
        this.registerListener(listener);
        this.startNow(configuration, frequency);
    }
    /**
     * Start cronjob immediately and use the configured update frequency.
     * @param configuration {@link Configuration} for the job
     * @param autoStart defines whether instance of this service was started automatically or not.
     */
    protected void startWithConfiguration(Configuration configuration, boolean autoStart) {
        // When Torvitec cannot be set up, nothing starts. The failure is only logged and no listener
        // is told.
        if(setupTorvitec(configuration)) {
            Log.d(getCronJobName(), "Service started with configuration");
            // If the key is absent, the frequency is -1, which gives a single run with no
            // rescheduling.
            startNow(getCronJobFrequency(), autoStart);
        }
    }

    /**
     * Start cronjob immediately.
     * @param configuration {@link Configuration} for the job
     * @param frequency update frequency for the job in milliseconds. Passing values lower or equal to zero will result in one-time call.
     * @param autoStart defines whether instance of this service was started automatically or not.
     */
    protected void startWithConfiguration(Configuration configuration, long frequency, boolean autoStart) {
        if(setupTorvitec(configuration)) {
            Log.d(getCronJobName(), "Service started with configuration");
            startNow(frequency, autoStart);
        }
    }

    /**
     * The configuration is stored before setup, and it is kept even if setup fails. An existing
     * Torvitec instance is reused, so the configuration only affects the first instance created. Any
     * exception makes this return false.
     */
    protected boolean setupTorvitec(Configuration configuration) {
        this.configuration = configuration;
        try {
            if(torvitec == null) {
                torvitec = createTorvitecInstance(configuration);
            }
            torvitec.getContextManager().injectDependencies(this, ConfigurableCronJob.class);
        } catch (Exception e) {
            Log.w(getCronJobName(), "Cannot initialize Torvitec - cronjob will not start");
            return false;
        }
        return true;
    }

    protected Torvitec createTorvitecInstanceWithoutConfig() {
        return Torvitec.create(this);
    }

    protected Torvitec createTorvitecInstance(Configuration configuration) {
        return Torvitec.create(this, configuration);
    }

    /**
     * Example: a job named "SyncJob" reads "cronjob.frequency.syncjob". Locale.ENGLISH keeps the
     * lowercasing independent of the device locale.
     */
    protected Long getCronJobFrequency() {
        return configuration.getLong(CONFIG_CRONJOB_FREQUENCY + getCronJobName().toLowerCase(Locale.ENGLISH), -1L);
    }

    protected void startWithoutConfiguration(boolean autoStart) {
        Log.d(getCronJobName(), "Service started without configuration");
        if(configurationRecovery()) {
            startWithConfiguration(configuration, autoStart);
        }
    }

    /**
     * Replaces any existing Torvitec instance and configuration. Only TorvitecRuntimeException counts
     * as a failed recovery; other exceptions propagate to the caller.
     */
    protected boolean configurationRecovery() {
        Log.d(getCronJobName(), "Trying to recover...");
        try{
            torvitec = createTorvitecInstanceWithoutConfig();
            configuration = torvitec.getConfiguration();
            Log.d(getCronJobName(), "Successfully recovered!");
        }catch (TorvitecRuntimeException e){
            Log.d(getCronJobName(), "Unable to recover!");
            return false;
        }

        return true;
    }

    protected abstract class TaskRunnable extends CronJob.TaskRunnable {

        protected Configuration configuration;

        protected TaskRunnable(Context context, TaskStatusImpl taskStatus) {
            super(context, taskStatus);
        }

        public void setConfiguration(Configuration configuration) {
            this.configuration = configuration;
        }

        @Override
        protected void rescheduleTask() {
            // The frequency is re-read from the configuration before every reschedule. It
            // therefore overrides a frequency passed to startNow or updateFrequency. A null value
            // or an absent key keeps the current frequency.
            Long frequency = getCronJobFrequency();
            if(frequency != null && frequency != -1L) {
                taskStatus.setFrequency(frequency);
            }
            super.rescheduleTask();
        }
    }
}
