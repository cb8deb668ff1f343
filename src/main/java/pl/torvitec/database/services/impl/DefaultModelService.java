/*
 * Forwards each ModelService call to a delegate service, which comes from the Torvitec context
 * manager under "modelService" or is set through setCustomService. Most calls first run check(),
 * which throws when invoked on the Android main thread, so blocking database work is pushed to
 * background threads. The get overload that fills a caller-supplied collection, saveAll and
 * notifyDataChanged skip check() and go straight to the delegate. State is limited to the delegate
 * reference, which every forwarded call reads at call time.
 */
package pl.torvitec.database.services.impl;

import android.os.Looper;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.services.ModelService;

public class DefaultModelService implements ModelService {

    /**
     * Read on every call rather than captured, so a replacement set later affects all subsequent
     * calls on this instance.
     */
    private ModelService defaultService;

    public DefaultModelService() throws InvalidConfigurationException {
        // Uses the process-wide default Torvitec instance, so that instance must already be
        // configured.
        this(Torvitec.getDefault());
    }
    public DefaultModelService(Torvitec torvitec) throws InvalidConfigurationException {
        // The cast throws ClassCastException if the context entry is not a ModelService.
        defaultService = (ModelService) torvitec.getContextManager().getInstance("modelService");
    }

    public ModelService getCurrentService() {
        return defaultService;
    }

    /**
     * Swaps the delegate for all later calls on this wrapper; the parameter name shadows the
     * field, hence the explicit this.
     */
    public void setCustomService(ModelService defaultService) {
        this.defaultService = defaultService;
    }

    // Rejects calls made on the main (UI) thread
    protected void check() throws InvalidConfigurationException {
        // Looper.myLooper() returns null on a thread that never prepared a looper, so plain worker
        // threads pass this check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new InvalidConfigurationException("Can't execute this operation inside UI thread");
        }
    }

    @Override
    public <T extends Model> T get(Class<T> clazz, long id) throws InvalidConfigurationException, IOException {
        check();
        return defaultService.get(clazz, id);
    }

    @Override
    public <T extends Model> List<T> get(Class<T> clazz) throws InvalidConfigurationException, IOException {
        check();
        // Calls the delegate's own list overload directly rather than routing through this class's
        // collection overload.
        return defaultService.get(clazz);
    }

    @Override
    public <T extends Model, C extends Collection<T>> C get(Class<T> clazz, C c) throws IOException {
        // No check() here, so this overload runs the delegate on whichever thread calls it,
        // including the main thread.
        return defaultService.get(clazz, c);
    }

    @Override
    public <T extends Model> Iterator<T> fetch(Class<T> clazz) throws InvalidConfigurationException {
        check();
        return defaultService.fetch(clazz);
    }

    @Override
    public <T extends Model> Long save(T model) throws InvalidConfigurationException, IOException {
        check();
        return defaultService.save(model);
    }

    @Override
    public <T extends Model> Long saveAll(T model) throws InvalidConfigurationException, IOException {
        // No check() here, unlike save.
        return defaultService.saveAll(model);
    }

    @Override
    public <T extends Model> void remove(T model)  throws InvalidConfigurationException, IOException {
        check();
        defaultService.remove(model);
    }

    @Override
    public <T extends Model> void remove(Class<T> clazz, long id) throws InvalidConfigurationException, IOException {
        check();
        defaultService.remove(clazz, id);
    }

    @Override
    public <T extends Model> boolean hasDataChanged(Class<T> clazz) throws InvalidConfigurationException, IOException {
        check();
        return defaultService.hasDataChanged(clazz);
    }

    @Override
    public <T extends Model> void notifyDataChanged(Class<T> clazz) throws InvalidConfigurationException, IOException {
        // No check() here, unlike hasDataChanged.
        defaultService.notifyDataChanged(clazz);
    }
}
