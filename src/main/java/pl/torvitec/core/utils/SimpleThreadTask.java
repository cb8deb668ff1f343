package pl.torvitec.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Abstract class that allows to run any task on a background thread.
 * Works similar to AsyncTask available in Android API but code processed in doInBackground is handled
 * by the task's own executor, not the AsyncTask pool.
 * A single-thread executor is created.
 *
 * @param <Param>  type of the parameters passed to {@link #doInBackground(Object[])}
 * @param <Result> type of the result of {@link #doInBackground(Object[])}
 */
public abstract class SimpleThreadTask<Param, Result> {
    protected volatile boolean cancelled = false;
    protected Handler uiThread = new Handler(Looper.getMainLooper());
    protected ExecutorService executorService = Executors.newSingleThreadExecutor();

    protected SimpleThreadTask() {
    }

    /**
     * @return true if task instance was cancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Cancels task. When called before doInBackground starts, doInBackground is not called;
     * when called during doInBackground, onPostExecute is not called.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Creates background thread and starts {@link #doInBackground(Object[])}
     *
     * @param params parameters passed to {@link #doInBackground(Object[])}
     */
    public synchronized void execute(final Param... params) {
        if (isCancelled() || executorService.isShutdown()) {
            executorService.shutdownNow();
            executorService = Executors.newSingleThreadExecutor();
        }

        cancelled = false;
        final ExecutorService executor = executorService;
        executor.execute(new Runnable() {
            @Override
            public void run() {

                Semaphore semaphore = new Semaphore(0);

                uiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPreExecute();
                        semaphore.release();
                    }
                });

                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    shutdownExecutor(executor);
                    return;
                }

                if (!isCancelled()) {
                    final Result result = doInBackground(params);

                    if (!isCancelled()) {
                        uiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(result);
                            }
                        });
                    }
                }

                shutdownExecutor(executor);
            }
        });
    }

    private synchronized void shutdownExecutor(ExecutorService executor) {
        executor.shutdown();
    }

    /**
     * Runs on the background thread.
     *
     * @param params parameters passed to {@link #execute(Object[])}
     * @return result passed to {@link #onPostExecute(Object)}
     */
    @WorkerThread
    protected abstract Result doInBackground(Param... params);

    /**
     * Called on UI Thread before {@link #doInBackground(Object[])}. Empty by default.
     */
    @UiThread
    protected void onPreExecute() {
    }

    /**
     * Called on UI Thread when task is finished and {@link #cancel()} is not called during processing
     *
     * @param result result of {@link #doInBackground(Object[])}
     */
    @UiThread
    protected void onPostExecute(Result result) {
    }
}
