package pl.torvitec.database.managers;

import java.io.IOException;

import pl.torvitec.database.listeners.ModelChangeListener;
import pl.torvitec.database.managers.actions.ModelActions;
import pl.torvitec.database.models.Model;

/**
 * Entry point for storing models. Every data method declares IOException; the two listener methods
 * declare none.
 */
public interface ModelManager {

    /**
     * Provide actions for the given model class.
     *
     * @param modelClass model class
     */
    <M extends Model> ModelActions<M> get(Class<M> modelClass) throws IOException;

    /**
     * Save Model.
     *
     * @param model model
     * @param <M>   any Model type
     */
    <M extends Model> void save(M model) throws IOException;

    /**
     * Remove the {@code Model}
     *
     * @param model Model to remove
     * @param <M>   any Model type
     * @return number of updated models
     */
    <M extends Model> int remove(M model) throws IOException;

    /**
     * <p>Check if data for given model type changed since last data change notification.</p>
     */
    <M extends Model> boolean hasDataChanged(Class<M> modelClass) throws IOException;

    /**
     * <p>Notify data change for given model type</p>
     */
    <M extends Model> void notifyDataChanged(Class<M> modelClass) throws IOException;

    /**
     * Listeners are keyed by getListenerType(). A listener registered for Model.class receives
     * events for every model type.
     */
    void registerChangeListener(final ModelChangeListener modelChangeListener);

    void unregisterChangeListener(final ModelChangeListener modelChangeListener);
}
