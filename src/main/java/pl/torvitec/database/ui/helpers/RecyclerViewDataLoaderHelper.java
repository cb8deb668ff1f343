package pl.torvitec.database.ui.helpers;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Iterator;

import pl.torvitec.core.ui.utils.AbstractDataLoader;
import pl.torvitec.core.ui.utils.RecyclerViewDataLoader;
import pl.torvitec.database.models.Model;

/**
 * Helper class for loading data with {@link RecyclerViewDataLoader} without the necessity of creating new {@link RecyclerViewDataLoader} subclass.
 * The reference to {@link RecyclerView} and {@link #getIterator(Object[])} method provide {@link RecyclerViewDataLoader} with possibility
 * of fully automatic controlling data flow, allowing lazy loading and displaying data on {@link RecyclerView}.<br>
 * While creating helper, one must keep in mind that against it's name (Data<b><u>Loader</u></b>Helper) it is not the whole
 * functionality that is provided by the helper. If you are going to use local data source anyway, you should consider whether it
 * is necessary to use this class.
 *
 * @param <PARAM> type of parameter for data loading method
 * @param <MODEL> type of model to be loaded
 */
public abstract class RecyclerViewDataLoaderHelper<PARAM, MODEL extends Model> extends
        AbstractDataLoaderHelper<PARAM, MODEL, RecyclerView.Adapter<RecyclerView.ViewHolder>, RecyclerView> {

    /**
     * Its initializer runs after the superclass constructor has built the adapter. This works
     * because the flag is read only when rows are bound.
     */
    protected boolean setOnClickListeners = true;

    public RecyclerViewDataLoaderHelper(final Context context, final RecyclerView recyclerView, @LayoutRes final int layoutResId) {
        super(context, recyclerView, layoutResId);
    }

    public RecyclerViewDataLoaderHelper(final Context context, final RecyclerView recyclerView, @LayoutRes final int layoutResId, boolean setOnClickListeners) {
        super(context, recyclerView, layoutResId);
        this.setOnClickListeners = setOnClickListeners;
    }

    @Override
    protected void setAdapter(final RecyclerView recyclerView, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Creates {@link RecyclerViewDataLoader} to be used by this helper class
     *
     * @return {@link RecyclerViewDataLoader} to use in this helper
     */
    @Override
    protected AbstractDataLoader<PARAM, MODEL, RecyclerView.Adapter<RecyclerView.ViewHolder>, RecyclerView> createLoader() {
        // No cache is passed here. Rows and counts are read from the loader's own cache through
        // getData() and getCacheCount().
        return new InnerRecyclerViewDataLoader(adapter);
    }

    /**
     * Returns an instance of implementation of {@link RecyclerView.Adapter} working with {@link RecyclerViewDataLoader}
     *
     * @param context             current {@link Context}
     * @param layoutResId         single row layout's resource id
     * @param layoutInflater      {@link LayoutInflater} used by loader
     * @return instance of {@link RecyclerView.Adapter} compatible with {@link RecyclerViewDataLoader}
     */
    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter(final Context context, @LayoutRes final int layoutResId, final LayoutInflater layoutInflater) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = layoutInflater.inflate(layoutResId, parent, false);
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(itemView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final View viewToRender = holder.itemView;
                // Listeners are set again on every bind, so a recycled view refers to the model
                // now at this position.
                final MODEL currentItem = getData().get(position);
                // When setOnClickListeners is false, no click listeners are set here.
                if (setOnClickListeners) {
                    viewToRender.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(currentItem);
                        }
                    });
                    viewToRender.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The return value tells Android whether the long click was consumed.
                            return onItemLongClick(currentItem);
                        }
                    });
                }

                renderView(position, currentItem, layoutInflater, viewToRender);
            }

            @Override
            public int getItemCount() {
                // Reads through the loader, which is safe because the adapter is attached to the
                // view only after the loader exists.
                return getCacheCount();
            }
        };
    }

    protected class InnerRecyclerViewDataLoader extends RecyclerViewDataLoader<PARAM, MODEL> {
        public InnerRecyclerViewDataLoader(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            super(adapter);
        }

        @Override
        protected Iterator<MODEL> getIterator(PARAM... parameters) throws IOException {
            return RecyclerViewDataLoaderHelper.this.getIterator(parameters);
        }

        @Override
        protected Integer handleBackgroundException(final RuntimeException exception) {
            return RecyclerViewDataLoaderHelper.this.handleBackgroundException(exception);
        }

        @Override
        protected void onStartLoading() {
            RecyclerViewDataLoaderHelper.this.onStartLoading();
        }

        @Override
        protected void onStopLoading() {
            RecyclerViewDataLoaderHelper.this.onStopLoading();
        }

        @Override
        protected void onEmpty() {
            RecyclerViewDataLoaderHelper.this.onEmpty();
        }

        @Override
        protected void onError(final int appCode) {
            RecyclerViewDataLoaderHelper.this.onError(appCode);
        }

        @Override
        protected boolean shouldLoadMore() {
            return loadLazy(RecyclerViewDataLoaderHelper.this.view);
        }

        @Override
        public void scrollTo(final MODEL model) {
            // Same lookup as in DataLoaderHelper: equals first, then id, otherwise the model is
            // kept in scrollToItem.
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
            RecyclerViewDataLoaderHelper.this.scrollToView(position);
        }

        @Override
        protected void smoothScrollViewTo(int position) {
            RecyclerViewDataLoaderHelper.this.smoothScrollToView(position);
        }

        @Override
        protected Boolean isExistingValid(MODEL scrollToItem, MODEL existingItem) {
            return existingItem.compare(scrollToItem);
        }
    }

    protected void scrollToView(final int position) {
        // Unlike the AdapterView variant, scrolling is applied at once, without post.
        view.scrollToPosition(position);
    }

    protected void smoothScrollToView(final int position) {
        view.smoothScrollToPosition(position);
    }

    /**
     * Rethrows by default. An override can return an Integer to the loader instead.
     */
    protected Integer handleBackgroundException(final RuntimeException exception) {
        throw exception;
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Override if you want to use {@link AbstractDataLoaderHelper} and handle a click on a particular item
     *
     * @param model a model related to this position in the Cache
     */
    protected void onItemClick(final MODEL model) {
    }

    /**
     * By default the long click is reported as not consumed.
     */
    protected boolean onItemLongClick(final MODEL model) {
        return false;
    }

}
