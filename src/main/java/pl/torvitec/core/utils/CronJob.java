/*
 * Runs a subclass-defined task as an Android Service on its own HandlerThread, either once or
 * repeatedly at a frequency in milliseconds. startNow passes the start to a short-lived executor
 * thread. That thread finds or creates the TaskStatusImpl and TaskRunnable stored under
 * getCronJobName(), asks shouldCreate and shouldStart, then posts the runnable to the worker
 * handler. The runnable calls task() and reports status, progress and outcome through
 * TaskStatusImpl to registered listeners. It also saves the time of each successful run in
 * SharedPreferences and re-posts itself with postDelayed. forceStop sets a flag that the runnable
 * checks before running and before re-posting.
 */
package pl.torvitec.core.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.exceptions.RetryLaterException;
import pl.torvitec.core.logger.Log;

public abstract class CronJob extends Service {

    public static final String DEFAULT = "cronjob";
    /**
     * FREQUENCY is the Intent extra onStartCommand reads for the run frequency. LAST_RUN is the
     * preference key under which the time of each successful run is saved, in milliseconds.
     */
    public static final String FREQUENCY = "frequency";
    public static final String LAST_RUN = "lastRun";

    /**
     * Indicates the {@link CronJob} status.
     */
    public enum Status {
        /**
         * TaskRunnable.run moves through PREPARATION, then IDLE when another run is scheduled or
         * DONE when not. It sets ERROR on failure, or WAITING when the task asked for a retry.
         */
        ERROR, IDLE, PREPARATION, IN_PROGRESS, FINALIZING, DONE, WAITING
    }

    /**
     * Allows binding on {@link CronJob}.
     */
    public class LocalBinder extends Binder {
        /**
         * Lets a client bound in the same process reach this service instance directly and call
         * startNow, registerListener and the other public methods.
         */
        public CronJob getService() {
            return CronJob.this;
        }
    }

    public interface TaskStatus {

        /**
         * Codes stored as errorReason and passed to onTaskFailure. NO_ERROR is set after a start
         * or a success, and UNKNOWN_ERROR when task() returns false. startNow sets
         * SHOULD_NOT_START_REASON when shouldStart refuses, and TaskRunnable.run sets the other
         * codes in its matching catch branch.
         */
        int NO_ERROR = 0;
        int UNKNOWN_ERROR = -1;
        int EXCEPTION_REASON = 500;
        int SHOULD_NOT_START_REASON = 100;
        int INVALID_CONFIGURATION_REASON = 111;
        int RETRY_LATER_REASON = 555;

        Status getStatus();
        int getErrorReason();
        float getProgress();
        boolean isRunning();
        boolean isForceStop();
        long getFrequency();
        long getNextRun();
        Set<CronJobListener> getListener();
        void registerListener(CronJobListener listener);
        void unregisterListener(CronJobListener listener);
    }

    /**
     * Allows to monitor the {@link CronJob} progress.
     */
    public interface CronJobListener {
        void onTaskStatusChanged(Status status);
        void onTaskProgress(double progress);
        void onTaskStarted();
        void onTaskSuccess();
        void onTaskFailure(int reason);
    }

    /**
     * Holds the state of one job and passes each change on to its listeners. The notifying methods
     * store the value first, then loop over the listeners while holding the lock on the listener
     * set. Because of that lock, register and unregister cannot change the set in the middle of a
     * notification.
     */
    protected static class TaskStatusImpl implements CronJob.TaskStatus {

        protected Status status = Status.IDLE;
        protected int errorReason = NO_ERROR;
        protected float progress = 0;
        protected boolean running = false;
        protected boolean forceStop = false;
        protected long frequency = 0;
        protected long nextRun = 0;

        protected final Set<CronJob.CronJobListener> listeners = new HashSet<>();
        /**
         * Listeners for which shouldRunOnUiThread is true get their callbacks posted to the main
         * looper through this handler. All other listeners are called directly on the thread
         * making the change.
         */
        protected Handler mainThread  = new Handler(Looper.getMainLooper());

        public TaskStatusImpl() {
        }

        @Override
        public Status getStatus() {
            return status;
        }

        /**
         * Notifies even when the status is unchanged, so listeners can get the same value twice.
         * For example, PREPARATION is sent by startNow and again by TaskRunnable.run.
         */
        public void setStatus(final Status status) {
            this.status = status;
            synchronized (listeners) {
                for(final CronJobListener listener : listeners) {
                    if(shouldRunOnUiThread(listener)) {
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskStatusChanged(status);
                            }
                        });
                    } else {
                        listener.onTaskStatusChanged(status);
                    }
                }
            }

        }

        @Override
        public int getErrorReason() {
            return errorReason;
        }

        @Override
        public float getProgress() {
            return progress;
        }

        /**
         * Posted callbacks use the final parameter captured at call time, and the main looper runs
         * posts in order. A main-thread listener therefore sees each value in sequence, even if
         * newer updates arrive before the post runs.
         */
        public void setProgress(final float progress) {
            this.progress = progress;
            synchronized (listeners) {
                for(final CronJobListener listener : listeners) {
                    if(shouldRunOnUiThread(listener)) {
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskProgress(progress);
                            }
                        });
                    } else {
                        listener.onTaskProgress(progress);
                    }
                }
            }
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            // The assignment inside the condition is deliberate. It stores the flag and sends
            // onTaskStarted only when the flag becomes true. Only true clears errorReason, so
            // the reason of a failed run stays readable after it ends.
            if(this.running = running) {
                errorReason = NO_ERROR;
                synchronized (listeners) {
                    for(final CronJobListener listener : listeners) {
                        if(shouldRunOnUiThread(listener)) {
                            mainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTaskStarted();
                                }
                            });
                        } else {
                            listener.onTaskStarted();
                        }
                    }
                }
            }
        }

        /**
         * Only resets errorReason and notifies. TaskRunnable.run changes status and progress with
         * separate calls around this one.
         */
        public void onTaskSuccess() {
            errorReason = NO_ERROR;
            synchronized (listeners) {
                for(final CronJobListener listener : listeners) {
                    if(shouldRunOnUiThread(listener)) {
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskSuccess();
                            }
                        });
                    } else {
                        listener.onTaskSuccess();
                    }
                }
            }
        }

        /**
         * Reports UNKNOWN_ERROR, which run uses when task() returns false without throwing.
         */
        public void onTaskFailure() {
            errorReason = UNKNOWN_ERROR;
            synchronized (listeners) {
                for(final CronJobListener listener : listeners) {
                    if(shouldRunOnUiThread(listener)) {
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskFailure(UNKNOWN_ERROR);
                            }
                        });
                    } else {
                        listener.onTaskFailure(UNKNOWN_ERROR);
                    }
                }
            }
        }

        public void onTaskFailure(final int reason) {
            errorReason = reason;
            synchronized (listeners) {
                for(final CronJobListener listener : listeners) {
                    if(shouldRunOnUiThread(listener)) {
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskFailure(reason);
                            }
                        });
                    } else {
                        listener.onTaskFailure(reason);
                    }
                }
            }
        }

        @Override
        public boolean isForceStop() {
            return forceStop;
        }

        /**
         * Not sent to listeners. It only takes effect when TaskRunnable.run or rescheduleTask next
         * reads it.
         */
        public void setForceStop(boolean forceStop) {
            this.forceStop = forceStop;
        }

        @Override
        public long getFrequency() {
            return frequency;
        }

        public void setFrequency(long frequency) {
            this.frequency = frequency;
        }

        @Override
        public long getNextRun() {
            return nextRun;
        }

        /**
         * Absolute System.currentTimeMillis() time of the run that rescheduleTask has planned. It
         * is 0 until the first reschedule, which counts as in the past.
         */
        public void setNextRun(long nextRun) {
            this.nextRun = nextRun;
        }

        /**
         * Returns the live set itself, not a copy, so changes made through it affect later
         * notifications.
         */
        @Override
        public Set<CronJobListener> getListener() {
            return listeners;
        }

        @Override
        public void registerListener(CronJobListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public void unregisterListener(CronJobListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        /**
         * A View, an Activity or either kind of Fragment counts as UI and is called on the main
         * thread. Notifications come from the startNow executor thread or the worker thread.
         */
        protected boolean shouldRunOnUiThread(CronJobListener listener){
            return listener instanceof View ||
                    listener instanceof Activity ||
                    listener instanceof Fragment ||
                    listener instanceof android.app.Fragment;
        }
    }

    protected final IBinder mBinder;
    protected Handler handler;
    /**
     * Status objects keyed by getCronJobName(). A status created by registerListener before any
     * start is reused by startNow, so listeners added early still get every callback.
     */
    protected HashMap<String, TaskStatusImpl> syncData = new HashMap<>();

    /**
     * The runnable is created once by getRunnable, then reused for every later start and for its
     * own re-posting.
     */
    protected HashMap<String, TaskRunnable> tasks = new HashMap<>();

    /**
     * Sets up the cronjob worker thread.
     */
    public CronJob() {
        // getCronJobName() is called here, before any subclass field initializer or constructor
        // body runs, so its result must not depend on subclass instance fields. The worker thread
        // takes the job's name.
        HandlerThread workerThread = new HandlerThread(getCronJobName());
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        // getBinder also runs during construction. A subclass can override it to return a
        // different Binder.
        mBinder = getBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        return mBinder;
    }

    protected Binder getBinder() {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // Quitting the worker looper drops every pending post, including the next scheduled run,
        // and ends the worker thread.
        handler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getCronJobName(), "Starting service...");

        // A missing extra means frequency 0, a single run. So does the null intent that
        // START_STICKY can deliver after the system restarts the service.
        if (intent != null && intent.hasExtra(FREQUENCY)) {
            final long frequency = intent.getLongExtra(FREQUENCY, 0);
            startNow(frequency, true);
        } else {
            startNow(0, true);
        }
        return START_STICKY;
    }

    /**
     * Start cronjob immediately.
     * @param frequency update frequency for the job in milliseconds. Passing values lower or equal to zero will result in one-time call.
     */
    public void startNow(long frequency) {
        startNow(frequency, false);
    }

    /**
     * Each call creates a one-thread executor, runs a single job on it and shuts it down, so the
     * thread ends once that job finishes. shouldCreate and shouldStart therefore run on that
     * executor thread.
     */
    protected void startNow(final long frequency, final boolean autoStart) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(shouldCreate(autoStart)) {
                    TaskStatusImpl taskStatus;
                    synchronized (syncData) {
                        if (syncData.containsKey(getCronJobName())) {
                            taskStatus = syncData.get(getCronJobName());
                        } else {
                            taskStatus = createTaskStatus();
                            syncData.put(getCronJobName(), taskStatus);
                        }
                    }
                    // A start while the task is running is ignored and sends no notification.
                    // running is true only while run() executes on the worker thread. A run that
                    // is still waiting in the handler queue does not count, so this start posts
                    // the runnable again.
                    if(!taskStatus.running) {
                        taskStatus.setProgress(0);
                        taskStatus.setStatus(Status.PREPARATION);

                        TaskRunnable task;
                        if(tasks.containsKey(getCronJobName())) {
                            task = tasks.get(getCronJobName());
                        } else {
                            task = getRunnable(taskStatus);
                            tasks.put(getCronJobName(), task);
                        }
                        // The frequency is stored only when shouldStart agrees, and forceStop is
                        // cleared so the new run is not skipped. A refusal leaves the status as
                        // ERROR with SHOULD_NOT_START_REASON.
                        if(shouldStart(task, taskStatus, autoStart)) {
                            taskStatus.setForceStop(false);
                            taskStatus.setFrequency(frequency);

                            // Posting to the worker handler makes task() run on the job's own
                            // thread, one run at a time.
                            handler.post(task);
                        } else {
                            taskStatus.setStatus(Status.ERROR);
                            taskStatus.onTaskFailure(TaskStatus.SHOULD_NOT_START_REASON);
                        }
                    }
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Instantiates a runnable task.
     * @param taskStatus a {@link TaskStatus} implementation that stores information about current task status.
     * @return the runnable task that will be executed by the job
     */
    protected abstract TaskRunnable getRunnable(TaskStatusImpl taskStatus);

    /**
     * Checks whether the job should be set up.
     * @param autoStart defines whether the job was started automatically or not.
     * @return true if the job should be set up, otherwise false
     */
    protected abstract boolean shouldCreate(boolean autoStart);

    /**
     * Checks if a new job run should be scheduled.
     * @param task {@link TaskRunnable} with details of the job run.
     * @param taskStatus {@link TaskStatus} instance for the given task
     * @param autoStart defines whether the job was started automatically or not.
     * @return true if job should be started, otherwise false.
     */
    protected abstract boolean shouldStart(TaskRunnable task, TaskStatusImpl taskStatus, boolean autoStart);

    /**
     * Instantiates a {@link TaskStatus} implementation.
     * @return a new instance of the {@link TaskStatus}.
     */
    protected TaskStatusImpl createTaskStatus() {
        return new TaskStatusImpl();
    }

    /**
     * Returns service name
     * @return name of cronjob service
     */
    protected abstract String getCronJobName();

    public float getProgress() {
        // Before the first start or listener registration no status exists, so 0 is returned.
        // getJobStatus falls back to IDLE in the same case.
        if (syncData.containsKey(getCronJobName())) {
            return syncData.get(getCronJobName()).getProgress();
        }
        return 0;
    }

    public Status getJobStatus() {
        if (syncData.containsKey(getCronJobName())) {
            return syncData.get(getCronJobName()).getStatus();
        }
        return Status.IDLE;
    }

    /**
     * Returns reference to {@link TaskStatus}.
     * @return {@link TaskStatus} object or null if none was created yet.
     */
    @Nullable
    public TaskStatus getTaskStatus() {
        return syncData.get(getCronJobName());
    }

    /**
     * Cancel future job runs.
     */
    public void forceStop() {
        // Only sets the flag. A run already executing finishes but is not re-posted. A delayed run
        // still pending resets progress to 0 and status to IDLE instead of running. The next
        // startNow whose shouldStart passes clears the flag again.
        if (syncData.containsKey(getCronJobName())) {
            syncData.get(getCronJobName()).setForceStop(true);
        }
    }

    /**
     * Register listener to the job.
     * @param listener {@link CronJobListener} for the job
     */
    public void registerListener(CronJob.CronJobListener listener) {
        // Creates the status object if none exists yet. That way a listener registered before the
        // first start is kept and gets the later notifications.
        synchronized (syncData) {
            if (syncData.containsKey(getCronJobName())) {
                syncData.get(getCronJobName()).registerListener(listener);
            } else {
                TaskStatusImpl taskStatus = createTaskStatus();
                taskStatus.registerListener(listener);
                syncData.put(getCronJobName(), taskStatus);
            }
        }
    }

    /**
     * Unregister cronjob listener.
     * @param listener {@link CronJobListener} to unregister.
     */
    public void unregisterListener(CronJob.CronJobListener listener) {
        if (syncData.containsKey(getCronJobName())) {
            syncData.get(getCronJobName()).unregisterListener(listener);
        }
    }

    public long getLastRun() {
        // Returns -1 until some run has succeeded, since only a successful run writes this value.
        SharedPreferences prefs = this.getSharedPreferences(getLastRunKey(), Context.MODE_PRIVATE);
        return prefs.getLong(LAST_RUN, -1);
    }

    /**
     * Update running cronjob frequency.
     * @param frequency new cronjob frequency
     */
    public void updateFrequency(long frequency) {
        // Does nothing until the first start has created the runnable. The new value is used at
        // the next reschedule and does not change the delay of a run already posted. A later
        // startNow replaces it with its own frequency.
        if(tasks.containsKey(getCronJobName())) {
            tasks.get(getCronJobName()).setFrequency(frequency);
        }
    }

    protected String getLastRunKey() {
        // Name of the preferences file that holds LAST_RUN. For example, package app.demo and job
        // Sync give app.demo.sync.
        return getPackageName() + "." + getCronJobName().toLowerCase(Locale.ENGLISH);
    }

    /**
     * The runnable posted to the worker handler. It wraps task() with status reporting and decides
     * after each run whether to post itself again.
     */
    protected abstract class TaskRunnable implements Runnable {

        protected Context context;
        protected TaskStatusImpl taskStatus;

        protected TaskRunnable(Context context, TaskStatusImpl taskStatus) {
            this.context = context;
            this.taskStatus = taskStatus;
        }

        @Override
        public void run() {
            try{
                // A force-stopped run does no work and only reports progress 0 and IDLE.
                if(!taskStatus.isForceStop()) {
                    try {
                        Log.d(getCronJobName(), "Task started");
                        taskStatus.setRunning(true);
                        taskStatus.setProgress(0);
                        taskStatus.setStatus(Status.PREPARATION);

                        // Listeners get onTaskStarted, progress 0 and PREPARATION before task() is
                        // called. task() can report its own progress through taskStatus.
                        if(task(taskStatus)) {
                            Log.d(getCronJobName(), "Task finished");
                            taskStatus.setProgress(100);
                            taskStatus.onTaskSuccess();

                            SharedPreferences prefs = getSharedPreferences(getLastRunKey(), Context.MODE_PRIVATE);
                            prefs.edit().putLong(LAST_RUN, System.currentTimeMillis()).apply();

                            // After a success the job repeats only with a positive frequency and
                            // no force stop; otherwise it ends as DONE. The last-run time is saved
                            // before this check, so a one-time run records it too.
                            if (taskStatus.getFrequency() > 0 && !taskStatus.isForceStop()) {
                                taskStatus.setStatus(Status.IDLE);
                                rescheduleTask();
                            } else {
                                taskStatus.setStatus(Status.DONE);
                            }
                        } else {
                            Log.e(getCronJobName(), "Task failed");
                            taskStatus.setStatus(Status.ERROR);
                            taskStatus.onTaskFailure();
                            // A false result retries after the normal frequency. With a frequency
                            // of 0 or less, rescheduleTask posts nothing and the job stays in
                            // ERROR.
                            rescheduleTask();
                        }
                    } catch (RetryLaterException e) {
                        Log.e(getCronJobName(), "Task failed, will retry later again", e);
                        taskStatus.setStatus(Status.WAITING);
                        taskStatus.onTaskFailure(TaskStatus.RETRY_LATER_REASON);
                        if (!taskStatus.isForceStop()) {
                            // A negative timeout falls back to the frequency: timeout -1 with
                            // frequency 60000 retries in 60000 ms. A timeout of 0 posts nothing,
                            // because rescheduleTask needs a positive delay.
                            long timeout = e.getTimeout();
                            if (timeout < 0) {
                                timeout = taskStatus.getFrequency();
                            }
                            rescheduleTask(timeout);
                        }
                    } catch (InvalidConfigurationException e) {
                        Log.e(getCronJobName(), "Task failed, invalid configuration", e);
                        // Unlike the other failures, an invalid configuration is never
                        // rescheduled. The job stays in ERROR until it is started again.
                        taskStatus.setStatus(Status.ERROR);
                        taskStatus.onTaskFailure(TaskStatus.INVALID_CONFIGURATION_REASON);
                    } catch (Exception e) {
                        Log.e(getCronJobName(), "Task failed", e);
                        taskStatus.setStatus(Status.ERROR);
                        taskStatus.onTaskFailure(TaskStatus.EXCEPTION_REASON);
                        rescheduleTask();
                    } finally {
                        // running is cleared only after any re-post and sends no callback. The
                        // re-posted run cannot begin before this returns, because it waits on the
                        // same worker thread.
                        taskStatus.setRunning(false);
                    }
                } else {
                    taskStatus.setProgress(0);
                    taskStatus.setStatus(Status.IDLE);
                }
            } catch (Exception e) {
                // Catches failures thrown outside the inner try, such as from listener callbacks
                // in the catch blocks or the finally block, so they are only logged and do not
                // leave the handler callback.
                Log.d(getCronJobName(), e.getMessage(), e);
            }

        }

        /**
         *
         * @param taskStatus - a {@link CronJob.TaskStatus} object that stores information about the task.
         * @return true if task finished successfully, otherwise false
         * @throws RetryLaterException throw if you wish to retry the task later
         */
        protected abstract boolean task(TaskStatusImpl taskStatus) throws RetryLaterException;

        protected void rescheduleTask() {
            rescheduleTask(taskStatus.getFrequency());
        }

        /**
         * Posts again only when the planned nextRun is in the past or more than one frequency
         * ahead, the delay is positive and the job is not force-stopped. This keeps an extra run
         * from starting a second chain. With frequency 60000, a run at t=0 plans nextRun=60000 and
         * posts. An extra run ending at t=20000 finds 60000 neither below 20000 nor above 80000,
         * so it posts nothing and the pending run stays.
         */
        protected void rescheduleTask(long frequency) {
            long currentTime = System.currentTimeMillis();
            boolean nextRunLater = taskStatus.getNextRun() > currentTime + frequency;
            boolean nextRunInPast = taskStatus.getNextRun() < currentTime;
            if((nextRunInPast || nextRunLater) && frequency > 0 && !taskStatus.isForceStop()) {
                // When nextRun lies more than one frequency ahead, for example after the frequency
                // was lowered, the post still happens after the new delay but nextRun keeps its
                // old value.
                if(!nextRunLater) {
                    taskStatus.setNextRun(currentTime + frequency);
                }
                handler.postDelayed(this, frequency);
            }
        }

        public void setFrequency(long frequency) {
            this.taskStatus.setFrequency(frequency);
        }
    }
}
