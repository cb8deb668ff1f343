/*
 * Routes model create, change and remove events to registered listeners, grouped by the model
 * class each listener reports. Each notify method resolves the model's type and notifies three
 * groups in order: listeners of the exact class, of the master type's class when there is one, and
 * of Model itself. Views, activities, fragments and AbstractDataLoaderHelper instances are called
 * later on the main thread through a Handler; others are called at once on the notifying thread.
 * Registration and lookups share one lock and lookups return copies, so listener sets can change
 * during a notification.
 */
package pl.torvitec.database.managers.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.torvitec.database.listeners.ModelChangeListener;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.resolvers.ModelTypeResolver;
import pl.torvitec.database.schema.type.ModelType;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;
import pl.torvitec.database.ui.helpers.AbstractDataLoaderHelper;

public class ModelChangeListenersManager {

    protected Set<ModelChangeListener> modelChangeListenerSet;

    /**
     * Listeners keyed by the class returned from getListenerType; a listener sits under that one
     * class only, so the notify methods look up each level of a model's type explicitly.
     */
    protected Map<Class<? extends Model>, Set<ModelChangeListener>> listenersPerType;

    /**
     * Handler bound to the main looper, used to post callbacks for listeners that must run on the
     * UI thread.
     */
    protected Handler mainThread;

    /**
     * Gives the exact and master types of a model; it stays null until setModelTypeResolver is
     * called, and every public notify method dereferences it, so it must be set first.
     */
    protected ModelTypeResolver modelTypeResolver;

    /**
     * Builds the per-type map from the initial listeners; creating the Handler with
     * Looper.getMainLooper works from any thread.
     */
    public ModelChangeListenersManager(Set<ModelChangeListener> modelChangeListenerSet) {
        this.modelChangeListenerSet = modelChangeListenerSet;
        listenersPerType = prepareListeners(modelChangeListenerSet);

        mainThread = new Handler(Looper.getMainLooper());
    }

    protected Map<Class<? extends Model>, Set<ModelChangeListener>> prepareListeners(
            Set<ModelChangeListener> modelChangeListeners) {
        // A new map with new sets, so registering later does not modify the set given to the
        // constructor.
        Map<Class<? extends Model>, Set<ModelChangeListener>> listeners = new HashMap<>();

        for (ModelChangeListener modelChangeListener : modelChangeListeners) {
            prepareListener(listeners, modelChangeListener);
        }

        return listeners;
    }

    /**
     * Adds one listener under its listener type, creating that type's set on first use; because
     * the sets are HashSets, adding the same listener twice keeps a single entry.
     */
    protected void prepareListener(Map<Class<? extends Model>, Set<ModelChangeListener>> listeners, ModelChangeListener modelChangeListener) {
        Class<? extends Model> listenerType = modelChangeListener.getListenerType();

        Set<ModelChangeListener> listenerTypeSet;

        if (listeners.containsKey(listenerType)) {
            listenerTypeSet = listeners.get(listenerType);
        } else {
            listenerTypeSet = new HashSet<>();
            listeners.put(listenerType, listenerTypeSet);
        }

        listenerTypeSet.add(modelChangeListener);
    }

    /**
     * Synchronized with unregisterListener and listenersOf so the map and its sets are not changed
     * while a copy is taken.
     */
    public synchronized void registerListener(final ModelChangeListener modelChangeListener) {
        prepareListener(listenersPerType, modelChangeListener);
    }

    public synchronized void unregisterListener(ModelChangeListener modelChangeListener) {
        Class<? extends Model> listenerType = modelChangeListener.getListenerType();
        Set<ModelChangeListener> listenerSet = listenersPerType.get(listenerType);

        // An unknown type or a listener that was never registered is ignored; a set emptied here
        // stays in the map.
        if (listenerSet != null && listenerSet.contains(modelChangeListener)) {
            listenerSet.remove(modelChangeListener);
        }

    }

    /**
     * Returns a copy taken under the lock, so listeners can register or unregister, even from a
     * callback, while the caller iterates; returns null when no listener was ever registered for
     * the type.
     */
    private synchronized Set<ModelChangeListener> listenersOf(Class<? extends Model> listenerType) {
        Set<ModelChangeListener> listenerSet = listenersPerType.get(listenerType);
        return listenerSet != null ? new HashSet<>(listenerSet) : null;
    }

    /**
     * For example, for a model whose class has a master type, a listener on the exact class, one
     * on the master class and one on Model each receive the same model object, in that order.
     */
    public <M extends Model> void notifyOnModelCreated(final M model) {
        ModelTypeImpl modelType = modelTypeResolver.getType(model);
        // for exact type
        notifyOnModelCreated(model, listenersOf(modelType.getModelClass()));
        // for master type notify if exist
        ModelType masterType = modelType.getMasterType();
        if (masterType != null)
            notifyOnModelCreated(model, listenersOf(masterType.getModelClass()));
        // for Model type
        notifyOnModelCreated(model, listenersOf(Model.class));
    }

    protected <M extends Model> void notifyOnModelCreated(
            final M createdModel, Set<ModelChangeListener> listeners) {

        if (listeners != null) {
            for (final ModelChangeListener listener : listeners) {
                // Posted listeners run after this method returns, in posting order; inline
                // listeners run now, so an exception from one skips the remaining listeners and
                // the later levels.
                if (shouldRunOnUiThread(listener)) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onModelCreated(createdModel);
                        }
                    });
                } else {
                    listener.onModelCreated(createdModel);
                }
            }
        }
    }

    public <M extends Model> void notifyOnModelChanged(final M model) {
        ModelTypeImpl modelType = modelTypeResolver.getType(model);
        // for exact type
        notifyOnModelChanged(model, listenersOf(modelType.getModelClass()));
        // for master type notify if exist
        ModelType masterType = modelType.getMasterType();
        if (masterType != null)
            notifyOnModelChanged(model, listenersOf(masterType.getModelClass()));
        // for Model type
        notifyOnModelChanged(model, listenersOf(Model.class));
    }

    protected <M extends Model> void notifyOnModelChanged(
            final M changedModel, Set<ModelChangeListener> listeners) {

        if (listeners != null) {
            for (final ModelChangeListener listener : listeners) {
                if (shouldRunOnUiThread(listener)) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onModelChanged(changedModel);
                        }
                    });
                } else {
                    listener.onModelChanged(changedModel);
                }
            }
        }
    }

    public <M extends Model> void notifyOnModelRemoved(
            final Class<M> mClass, final long removedId) {
        // Resolves the type from the class rather than an instance, since a removed model is known
        // here only by class and id.
        ModelTypeImpl modelType = modelTypeResolver.getType(mClass);
        // for exact type
        notifyOnModelRemoved(mClass, removedId, listenersOf(modelType.getModelClass()));
        // for master type notify if exist
        ModelType masterType = modelType.getMasterType();
        if (masterType != null)
            notifyOnModelRemoved(mClass, removedId, listenersOf(masterType.getModelClass()));
        // for Model type
        notifyOnModelRemoved(mClass, removedId, listenersOf(Model.class));
    }

    /**
     * The id is a final long captured by value, so a posted callback sees the id given here.
     */
    protected <M extends Model> void notifyOnModelRemoved(
            final Class<M> mClass, final long removedId, Set<ModelChangeListener> listeners) {
        if (listeners != null) {
            for (final ModelChangeListener listener : listeners) {
                if (shouldRunOnUiThread(listener)) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onModelRemoved(mClass, removedId);
                        }
                    });
                } else {
                    listener.onModelRemoved(mClass, removedId);
                }
            }
        }
    }

    public <M extends Model> void notifyOnModelsRemoved(
            final Class<M> mClass, final Long... removedId) {
        // Every listener receives the same varargs array, including posted ones, so a listener
        // that changes it changes what later listeners see.
        ModelTypeImpl modelType = modelTypeResolver.getType(mClass);
        // for exact type
        notifyOnModelsRemoved(mClass, removedId, listenersOf(modelType.getModelClass()));
        // for master type notify if exist
        ModelType masterType = modelType.getMasterType();
        if (masterType != null)
            notifyOnModelsRemoved(mClass, removedId, listenersOf(masterType.getModelClass()));
        // for Model type
        notifyOnModelsRemoved(mClass, removedId, listenersOf(Model.class));
    }

    protected <M extends Model> void notifyOnModelsRemoved(
            final Class<M> mClass, final Long[] removedId, Set<ModelChangeListener> listeners) {
        if (listeners != null) {
            for (final ModelChangeListener listener : listeners) {
                if (shouldRunOnUiThread(listener)) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onModelsRemoved(mClass, removedId);
                        }
                    });
                } else {
                    listener.onModelsRemoved(mClass, removedId);
                }
            }
        }
    }

    /**
     * Main-thread delivery depends only on the listener's own class: Android views, activities,
     * platform and support fragments, and AbstractDataLoaderHelper instances; a listener that
     * merely holds a view is called on the notifying thread.
     */
    protected boolean shouldRunOnUiThread(ModelChangeListener listener) {
        return (listener instanceof View) || (listener instanceof Activity) ||
                (listener instanceof Fragment) || (listener instanceof android.app.Fragment)
                || (listener instanceof AbstractDataLoaderHelper);
    }

    public void setModelTypeResolver(ModelTypeResolver modelTypeResolver) {
        this.modelTypeResolver = modelTypeResolver;
    }
}
