/*
 * Turns a Task into a ThreadTask run: onPreExecute calls onStartLoading, doInBackground returns
 * task.doTask(), and onPostExecute hands that result to onFinishedLoading, with each superclass
 * hook invoked first.
 */
package pl.torvitec.core.ui.helpers;

import pl.torvitec.core.ui.LoadingScreen;
import pl.torvitec.core.utils.ThreadTask;

public abstract class LoadingScreenHelper<T> implements LoadingScreen<T> {

    /**
     * Every call builds and executes a new ThreadTask, so nothing here prevents two loads from
     * overlapping.
     */
    public void loadInBackground(final Task<T> task) {
        new ThreadTask<Void, Void, T>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onStartLoading();
            }

            @Override
            protected T doInBackground(Void... voids) {
                return task.doTask();
            }

            @Override
            protected void onPostExecute(T result) {
                super.onPostExecute(result);
                onFinishedLoading(result);
            }
        }.execute();
    }
}
