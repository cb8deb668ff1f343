package pl.torvitec.core.utils;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

public abstract class ThreadTask<Param, Progress, Result> extends SimpleThreadTask<Param, Result> {
    /**
     * Call this method in {@link #doInBackground} to update progress in UI Thread.
     *
     * @param progress progress passed to {@link #onProgressUpdate(Object)}
     */
    @WorkerThread
    protected void publishProgress(final Progress progress) {
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(progress);
            }
        });
    }

    /**
     * Called on UI Thread to get progress
     *
     * @param progress progress published by {@link #publishProgress(Object)}
     */
    @UiThread
    protected void onProgressUpdate(Progress progress) {
    }

}
