package pl.torvitec.database.ui.helpers;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.ui.utils.AbstractDataLoader;
import pl.torvitec.database.listeners.ModelChangeListener;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.models.ModelHelper;

/**
 * Abstract class providing same and generic methods used by data loader helpers, get rid of unnecessary,
 * repeating code
 *
 * @param <PARAM>   Type of parameter for data loading method
 * @param <MODEL>   Type of model to be loaded
 * @param <ADAPTER> Adapter that will be employed to visualize data
 * @param <VIEW>    View in which data will be displayed
 */
public abstract class AbstractDataLoaderHelper<PARAM, MODEL extends Model, ADAPTER, VIEW>
        implements ModelChangeListener<MODEL> {

    protected Context context;
    protected LayoutInflater mInflater;
    protected @LayoutRes int itemLayout;
    /**
     * Null until the first load(). reload() and the model callbacks check for null, but the
     * convenience methods below do not.
     */
    protected AbstractDataLoader<PARAM, MODEL, ADAPTER, VIEW> loader;
    protected ADAPTER adapter;
    protected VIEW view;

    public AbstractDataLoaderHelper(Context context, VIEW view, @LayoutRes int layoutResId) {
        this.context = context;
        this.itemLayout = layoutResId;
        this.view = view;

        mInflater = LayoutInflater.from(context);
        // Runs from the constructor, before subclass fields and their initializers are set. A
        // getAdapter implementation may rely only on state it creates itself (see
        // DataLoaderHelper.getCache).
        adapter = getAdapter(context, itemLayout, mInflater);
    }

    /**
     * Reloads data, analogical to {@link AbstractDataLoader#reload()}.
     * If the loader is not initialized, method will issue loading with the given parameters
     * using {@link #load(Object[])}.
     *
     * @param params the parameters specified for this particular load
     * @see #load(Object[])
     */
    public void reload(PARAM... params) {
        // With no loader yet this behaves like load(params). Once a loader exists, params are
        // ignored.
        if (loader == null) {
            load(params);
        } else {
            loader.reload();
        }
    }

    /**
     * Loads data, using parameters specified, analogical to {@link AbstractDataLoader#execute(Object[])}.
     * One must notice that loading will take place only if the loader has not been initialized, if it has,
     * method will do nothing
     *
     * @param params the parameters specified for this particular load
     */
    public void load(PARAM... params) {
        // Runs only once; later calls do nothing, and reload() is the way to load again.
        if (loader == null) {
            loader = createLoader();
            // The adapter is attached only after the loader exists, because the adapters built by
            // subclasses read rows and counts through the loader.
            setAdapter(view, adapter);
            loader.execute(params);
        }
    }

    protected abstract AbstractDataLoader<PARAM, MODEL, ADAPTER, VIEW> createLoader();

    protected abstract void setAdapter(final VIEW view, final ADAPTER adapter);

    /**
     * Gets an instance of adapter for this loader
     *
     * @param context      the context in which adapter will be used
     * @param itemLayout   layout for single row
     * @param layoutInflater layout inflater for this loader
     * @return the instance of adapter
     */
    protected abstract ADAPTER getAdapter(final Context context, @LayoutRes int itemLayout, final LayoutInflater layoutInflater);

    /**
     * Gets an {@link Iterator} which should be used as a source of data
     *
     * @param params the parameters specified for this particular load
     * @return {@link Iterator} providing data
     * @throws IOException
     */
    protected abstract Iterator<MODEL> getIterator(final PARAM... params) throws IOException;

    /**
     * Method should handle rendering of each single row one by one. It is called by the adapter
     * for every row that is displayed.
     *
     * @param position     position of currently rendered element
     * @param model        {@link Model} to be rendered
     * @param layoutInflater {@link LayoutInflater} used by loader
     * @param view         {@link View} to render on, might be recycled
     */
    protected abstract void renderView(int position, MODEL model, final LayoutInflater layoutInflater, final View view);

    @Override
    @NonNull
    public Class<MODEL> getListenerType() {
        return getModelType();
    }

    // The model type is taken from the second type argument of the generic superclass
    protected Class<MODEL> getModelType() {
        // The concrete class must directly extend a helper whose second type argument is the model
        // class. Example: UserList extends DataLoaderHelper<String, User> gives User at index 1,
        // the same index MODEL has in this class. A subclass of UserList sees a non-parameterized
        // superclass and gets the exception.
        Class<MODEL> modelClass;
        final Type superClass = getClass().getGenericSuperclass();
        if (superClass != null && superClass instanceof ParameterizedType) {
            modelClass = (Class<MODEL>) ((ParameterizedType) superClass).getActualTypeArguments()[1];
        } else {
            throw new InvalidConfigurationException("Can not recognize a type of the model - override this method and return the actual model type");
        }
        return modelClass;
    }

    @Override
    public void onModelCreated(MODEL model) {
        // A new model is not placed into the list; the whole loader reloads.
        if (loader != null) {
            loader.reload();
        }
    }

    @Override
    public void onModelChanged(MODEL model) {
        if (loader != null) {
            // shouldReload returns true by default. An override returning false updates this one
            // model in place instead.
            if (shouldReload(model)) {
                loader.reload();
            } else {
                loader.update(model);
            }
        }
    }

    /**
     * Method that should return whether this changed model affects the list only from within this view (list case) or it affects
     * this list, as well as other views (detail view which allows for editing model itself)
     *
     * @param changedModel Model that has been changed
     * @return true if changes of this {@link Model} has also effects outside this screen (forcing a reloading of list),
     * false otherwise (only changing {@link MODEL} in its current position)
     */
    protected boolean shouldReload(final MODEL changedModel) {
        return true;
    }

    @Override
    public void onModelRemoved(Class<? extends MODEL> modelType, long modelId) {
        if (loader != null) {
            for (int i = 0; i < loader.getCache().size(); i++) {
                final Model model = loader.getCache().get(i);
                // The comparison unboxes getId(), so every cached model visited must have an id.
                // Only the first match is removed.
                if (modelId == model.getId()) {
                    remove((MODEL) model);
                    break;
                }
            }
        }
    }

    @Override
    public void onModelsRemoved(Class<? extends MODEL> modelType, Long... modelIds) {
        if (loader != null) {
            for (int i = loader.getCache().size() - 1; i >= 0; i--) {
                final Model model = loader.getCache().get(i);
                // Models without an id are skipped, and ids are matched with Long.equals.
                if (model.getId() != null && Arrays.asList(modelIds).contains(model.getId())) {
                    remove((MODEL) model);
                }
            }
        }
    }

    protected long getItemId(final int position) {
        return getData().get(position).getId();
    }

    public abstract void notifyDataSetChanged();

    // Convenient methods

    public List<MODEL> getData() {
        // These methods call the loader directly, so they are usable only after load() or reload()
        // has created it.
        return loader.getCache();
    }

    public ADAPTER getAdapter() {
        return adapter;
    }

    public AbstractDataLoader.LoaderStatus getStatus() {
        return loader.getStatus();
    }

    public int getCacheCount() {
        return loader.getCacheSize();
    }

    public boolean isEmpty() {
        return getCacheCount() == 0;
    }

    public MODEL getItem(final int position) {
        return getData().get(position);
    }

    public int getPosition(final MODEL item) {
        return getData().indexOf(item);
    }

    public void add(final MODEL item) {
        loader.add(item);
    }

    public void insert(final MODEL item, final int index) {
        loader.add(item, index);
    }

    public void remove(final MODEL item) {
        loader.remove(item);
    }

    public void clear() {
        // The loader is cancelled before its cache is emptied, and then the adapter is told to
        // redraw.
        loader.cancel();
        loader.getCache().clear();
        notifyDataSetChanged();
    }

    public void scrollTo(final MODEL model) {
        loader.scrollTo(model);
    }

    public void scrollToId(final long id) {
        try {
            // Builds a throwaway model carrying only the id, so the model class needs an
            // accessible no-argument constructor. If it cannot be created, the error is logged and
            // no scroll happens.
            final MODEL model = getModelType().newInstance();
            ModelHelper.setId(model, id);
            loader.scrollTo(model);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e("DataLoader", "Can not create instance of model");
        }
    }

    public void smoothScrollTo(final MODEL model) {
        loader.smoothScrollTo(model);
    }

    public void smoothScrollToId(final long id) {
        try {
            final MODEL model = getModelType().newInstance();
            ModelHelper.setId(model, id);
            loader.smoothScrollTo(model);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e("DataLoader", "Can not create instance of model");
        }
    }

    public void cancel() {
        loader.cancel();
    }

    public boolean isCancelled() {
        return loader.isCancelled();
    }

    // Optional protected methods

    protected void onStartLoading() {
    }

    protected void onStopLoading() {
    }

    protected void onEmpty() {
    }

    protected void onError(int appCode) {
    }

}
