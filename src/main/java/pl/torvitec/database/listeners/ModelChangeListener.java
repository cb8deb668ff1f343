package pl.torvitec.database.listeners;

import android.support.annotation.NonNull;

import pl.torvitec.database.models.Model;

/**
 * Listen of create, update and delete event of {@linkplain
 * pl.torvitec.database.models.Model}.
 *
 * @param <T> Model class
 */
public interface ModelChangeListener<T extends Model> {

    /**
     * Called when model is created
     */
    void onModelCreated(T model);

    /**
     * Called when model is modified
     */
    void onModelChanged(T model);

    /**
     * Called when model is removed
     */
    void onModelRemoved(Class<? extends T> removedModel, long removedId);

    /**
     * Called when models are removed
     */
    void onModelsRemoved(Class<? extends T> removedModel, Long... removedIds);

    /**
     * Type of binding model type
     */
    @NonNull
    Class<T> getListenerType();

}
