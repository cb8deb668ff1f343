package pl.torvitec.database.ui.helpers;

import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.torvitec.core.ui.utils.AbstractDataLoader;
import pl.torvitec.core.ui.utils.DataLoader;
import pl.torvitec.database.models.Model;

/**
 * Helper class for loading data with {@link DataLoader} without the necessity of creating new {@link DataLoader} subclass.
 * The reference to {@link AdapterView} and {@link #getIterator(Object[])} method provide {@link DataLoader} with possibility
 * of fully automatic controlling data flow, allowing lazy loading and displaying data on {@link AbsListView} and its
 * subclasses.<br>
 * Additionally, please notice that often your cache will be a {@link List} but it does not need to be. In order to specify your
 * cache, you should override {@link #getCache()} method<br>
 * While creating helper, one must keep in mind that against it's name (Data<b><u>Loader</u></b>Helper) it is not the whole
 * functionality that is provided by the helper. If you are going to use local data source anyway, you should consider whether it
 * is necessary to use this class.
 *
 * @param <PARAM> type of parameter for data loading method
 * @param <MODEL> type of model to be loaded
 */
public abstract class DataLoaderHelper<PARAM, MODEL extends Model> extends
        AbstractDataLoaderHelper<PARAM, MODEL, ArrayAdapter<MODEL>, AdapterView> {

    /**
     * Created lazily by getCache() because getAdapter runs from the superclass constructor. A
     * field initializer here would run afterwards and replace the list the adapter already holds.
     */
    protected List<MODEL> cache;

    public DataLoaderHelper(final Context context, AdapterView adapter, @LayoutRes int layoutResId) {
        super(context, adapter, layoutResId);
    }

    @Override
    protected void setAdapter(final AdapterView adapter, final ArrayAdapter<MODEL> arrayAdapter) {
        adapter.setAdapter(arrayAdapter);
    }

    /**
     * Creates {@link DataLoader} to be used by this helper class
     *
     * @return {@link DataLoader} to use in this helper
     */
    @Override
    protected AbstractDataLoader<PARAM, MODEL, ArrayAdapter<MODEL>, AdapterView> createLoader() {
        // Passes the same list the ArrayAdapter was built on, so the loader and the adapter share
        // one cache.
        return new InnerDataLoader(adapter, getCache());
    }

    /**
     * Provides properly configured {@link ArrayAdapter}, which will be used by created {@link DataLoader}
     *
     * @param context             Current context
     * @param addResId            Layout's resource id for single row
     * @param layoutInflater      {@link LayoutInflater} used by loader
     * @return Properly configured {@link ArrayAdapter}
     */
    @Override
    protected ArrayAdapter<MODEL> getAdapter(final Context context, @LayoutRes final int addResId, final LayoutInflater layoutInflater) {
        return new ArrayAdapter<MODEL>(context, addResId, getCache()) {

            @Override
            public long getItemId(int position) {
                // Row ids are the model ids.
                return DataLoaderHelper.this.getItemId(position);
            }

            @Override
            public View getView(int position, View itemView, ViewGroup parent) {
                final MODEL currentItem = getData().get(position);
                // A recycled view is reused; inflation happens only for a new row.
                if (itemView == null) {
                    itemView = layoutInflater.inflate(addResId, parent, false);
                }
                renderView(position, currentItem, layoutInflater, itemView);
                return itemView;
            }
        };
    }

    /**
     * Gets the cache for {@link DataLoader}, used by {@link ArrayAdapter}
     * By default returns @{{@link LinkedList}} instance, override this if you wish to customize your cache
     *
     * @return the cache for {@link DataLoader}
     */
    protected List<MODEL> getCache() {
        // An override must return the same instance on every call, since the adapter and the
        // loader each fetch it once, at different times.
        if (cache == null) {
            cache = new LinkedList<>();
        }
        return cache;
    }

    protected class InnerDataLoader extends DataLoader<PARAM, MODEL> {

        public InnerDataLoader(ArrayAdapter<MODEL> adapter, List<MODEL> cache) {
            super(adapter, cache);
        }

        @Override
        protected Iterator<MODEL> getIterator(final PARAM... params) throws IOException {
            return DataLoaderHelper.this.getIterator(params);
        }

        @Override
        protected Integer handleBackgroundException(final RuntimeException exception) {
            return DataLoaderHelper.this.handleBackgroundException(exception);
        }

        @Override
        protected void onStartLoading() {
            DataLoaderHelper.this.onStartLoading();
        }

        @Override
        protected void onStopLoading() {
            DataLoaderHelper.this.onStopLoading();
        }

        @Override
        protected void onEmpty() {
            DataLoaderHelper.this.onEmpty();
        }

        @Override
        protected void onError(final int appCode) {
            DataLoaderHelper.this.onError(appCode);
        }

        @Override
        protected boolean shouldLoadMore() {
            return loadLazy(DataLoaderHelper.this.view);
        }

        @Override
        public void scrollTo(final MODEL model) {
            // Tries equals first, then a match by id. If neither is in the cache, the model is
            // kept in scrollToItem. Cached models must have a non-null id for the second pass.
            if (cache.contains(model)) {
                scrollViewTo(cache.indexOf(model));
            } else {
                for (Model item : cache) {
                    if (item.getId().equals(model.getId())) {
                        scrollViewTo(cache.indexOf(item));
                        return;
                    }
                }
                scrollToItem = model;
            }
        }

        @Override
        protected void scrollViewTo(int position) {
            DataLoaderHelper.this.scrollToView(position);
        }

        @Override
        protected void smoothScrollViewTo(int position) {
            DataLoaderHelper.this.smoothScrollToView(position);
        }

        @Override
        protected Boolean isExistingValid(MODEL scrollToItem, MODEL existingItem) {
            // Model.compare decides whether an existing row matches the requested scroll target.
            return existingItem.compare(scrollToItem);
        }
    }

    protected void scrollToView(final int position) {
        // Deferred with post, so the selection is applied on the UI thread after this call
        // returns.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setSelection(position);
            }
        });
    }

    protected void smoothScrollToView(final int position) {
        // API 11 or greater
        if (view instanceof AbsListView) {
            // smoothScrollToPositionFromTop exists only from API 11 and leaves a 5-pixel offset
            // from the top. Older versions just bring the position into view. Views that are not
            // an AbsListView are not scrolled.
            if (Build.VERSION.SDK_INT >= 11) {
                ((AbsListView) view).smoothScrollToPositionFromTop(position, 5);
            } else {
                ((AbsListView) view).smoothScrollToPosition(position);
            }
        }
    }

    protected Integer handleBackgroundException(final RuntimeException exception) {
        // By default a background exception is rethrown. An override can return an Integer to the
        // loader instead.
        throw exception;
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

}
