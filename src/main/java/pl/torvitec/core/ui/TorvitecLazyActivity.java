package pl.torvitec.core.ui;

import android.os.Bundle;
import android.support.annotation.RawRes;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.TorvitecRuntimeException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.ui.helpers.LoadingScreenHelper;

/**
 * A class that handles torvitec lazy initialization (supports loading screens etc.)
 * <p>
 * @param <T> type of result for asynchronous loading
 */
public class TorvitecLazyActivity<T> extends TorvitecActivity<T> implements LoadingScreen<T> {

    private boolean initialized;
    private boolean activityIsStopping;
    private boolean inProgress;

    /**
     * Wraps the caller's loading task. It remembers whether Torvitec was ready when loading began,
     * so onTorvitecReady fires only for the load that performed setup.
     */
    private LoadingScreenHelper<T> loadingScreenHelper = new LoadingScreenHelper<T>() {

        private boolean torvitecInitialized;

        public void onStartLoading() {
            // Snapshot taken at start: the background task sets initialized during the load, so
            // the live flag would already be true by the finish.
            torvitecInitialized = initialized;

            // override onTorvitecLoading() if you want to hide loading
            // overlay before torvitec initialization finish

            if (!torvitecInitialized) {
                onTorvitecLoading();
            }

            TorvitecLazyActivity.this.onStartLoading();
        }

        public void onFinishedLoading(T result) {

            // override onTorvitecReady() if you want to hide loading
            // overlay after torvitec initialization

            if (!torvitecInitialized && !activityIsStopping) {
                onTorvitecReady();
            }

            TorvitecLazyActivity.this.onFinishedLoading(result);
        }

    };

    /**
     * Used only by initializeTorvitec(); its task always returns null.
     */
    private LoadingScreenHelper<T> torvitecLoadingHelper = new LoadingScreenHelper<T>() {

        public void onStartLoading() {
            onTorvitecLoading();
        }

        public void onFinishedLoading(T result) {
            // if activity is not stopping, call onTorvitecReady method
            if (!activityIsStopping) {
                onTorvitecReady();
            }
        }

    };

    public TorvitecLazyActivity() {
    }

    public TorvitecLazyActivity(String file) {
        super(file);
    }

    public TorvitecLazyActivity(@RawRes Integer resourceId) {
        super(resourceId);
    }

    public TorvitecLazyActivity(Configuration configuration) {
        super(configuration);
    }

    /**
     * Torvitec initialization in progress
     */
    public void onTorvitecLoading() {
    }

    /**
     * Method called when initialization is over
     */
    public void onTorvitecReady() {
        // Replays enhancer lifecycle in framework order with null bundles, because the real
        // callbacks ran before Torvitec was ready. Overrides that skip super skip this replay.
        activityEnhancementHelper.onCreate(null);
        activityEnhancementHelper.onPostCreate(null);

        activityEnhancementHelper.onStart();
        activityEnhancementHelper.onResume();
        activityEnhancementHelper.onPostResume();
    }

    @Override
    protected void loadInBackground(final Task<T> task) {
        loadingScreenHelper.loadInBackground(new Task<T>() {
            @Override
            public T doTask() {
                // The first load runs setup on the background task. Later loads skip setup.
                if (!initialized && !inProgress) {
                    inProgress = true;
                    setupTorvitec();
                }
                return task.doTask();
            }
        });
    }

    protected void initializeTorvitec() {
        if (!initialized && !inProgress) {
            inProgress = true;
            torvitecLoadingHelper.loadInBackground(new Task<T>() {
                @Override
                public T doTask() {
                    setupTorvitec();
                    return null;
                }
            });
        } else if (initialized) {
            onTorvitecReady();
        }
    }

    /**
     * Synchronized so concurrent callers run onCreateInternal one at a time.
     */
    private synchronized void setupTorvitec() {
        onCreateInternal(null);
        initialized = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        legacyMode = true;
        activityIsStopping = false;
        super.onCreate(savedInstanceState);
        try {
            // if initialization is already done, onCreateInternal() is called
            // to finish activity creation
            Torvitec.getDefault();
            // Set before creation so initializeTorvitec() and loadInBackground() cannot start a
            // second setup.
            inProgress = true;

            onCreateInternal(savedInstanceState);
            activityEnhancementHelper.onCreate(savedInstanceState);
            initialized = true;

        } catch (TorvitecRuntimeException e) {
            Log.d(this.getClass().getSimpleName(), "Torvitec not initialized - waiting for calling initializeTorvitec() method");
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onStart() {
        super.onStart();

        // activityIsStopping is only set when the activity stopped before setup ended, so the
        // skipped ready callbacks are replayed here.
        if (initialized && activityIsStopping) {
            onTorvitecReady();
        }
        activityIsStopping = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // After setup, stops are not flagged and onStart does not replay.
        if (!initialized) {
            activityIsStopping = true;
        }
    }
}
