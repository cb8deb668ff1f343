/*
 * Callback contract for background loading: a start notice, then a typed result.
 */
package pl.torvitec.core.ui;

public interface LoadingScreen<T> {
    void onStartLoading();
    void onFinishedLoading(T result);

    public interface Task<T>{
        T doTask();
    }
}
