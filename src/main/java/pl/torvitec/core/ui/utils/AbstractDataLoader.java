package pl.torvitec.core.ui.utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import pl.torvitec.core.exceptions.IORuntimeException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.utils.ThreadTask;

/**
 * Loads items on a background thread from getIterator() and inserts each into cache at
 * currentIndex. currentIndex counts the items placed during the current run. Entries at or after
 * it are left over from an earlier run and wait to be replaced or removed.
 */
public abstract class AbstractDataLoader<Param, DATA, ADAPTER, VIEW> extends ThreadTask<Param, DATA, Integer> {

	public static final int UNKNOWN_ERROR_CODE = -1;

	public static final int IO_EXCEPTION = -2;
	private static final String TAG = "DATA_LOADER";
	protected ADAPTER adapter;

	protected List<DATA> cache;

	protected int currentIndex = 0;
	protected DATA expectedNextItem;
	protected LoaderStatus status;
	protected DATA scrollToItem;
	protected Boolean smoothScroll;
	protected boolean replaceExistingIfPossible;
	protected Param[] input;

	protected boolean loading = false;

	public AbstractDataLoader(ADAPTER adapter) {
		setAdapter(adapter);
	}

	protected void setAdapter(ADAPTER adapter) {
		this.adapter = adapter;
	}

	@Override
	public void execute(Param... input) {
		// Kept so reload() can run again with the same parameters.
		this.input = input;
		currentIndex = 0;
		expectedNextItem = null;
		super.execute(input);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		onStartLoading();
		loading = true;
	}

	@Override
	protected void onPostExecute(Integer errorCode) {
		super.onPostExecute(errorCode);
		// Leftover entries that no new item replaced are dropped. cleanUp(cache.size()) removes
		// everything from currentIndex to the end.
		if (currentIndex < cache.size()) {
			cleanUp(cache.size());
		}
		onStopLoading();
		loading = false;
		if (errorCode != null) {
			onError(errorCode);
		} else if (getCacheSize() == 0) {
			onEmpty();
		}
	}

	@Override
	protected void onProgressUpdate(DATA progress) {
		super.onProgressUpdate(progress);
		// A null progress is the pause signal from doInBackground. It only stops the loading
		// indicator and leaves cache unchanged.
		if (progress != null) {
			if (!loading) {
				onStartLoading();
				loading = true;
			}
			processLoadedData(progress);
			currentIndex++;
		} else if (loading) {
			onStopLoading();
			loading = false;
		}
	}

	protected void processLoadedData(DATA data) {
		if (replaceExistingIfPossible) {
			DATA existing = findExistingItem(data);
			if (existing != null) {
				int existingIndex = cache.indexOf(existing);
				if (existingIndex == currentIndex) {
					//here we don't need to try to remove item - we have already it 
					cache.set(currentIndex, data);
					notifyItemChanged(currentIndex);
				} else {
					Boolean existingValid = isExistingValid(data, existing);
					if (Boolean.TRUE.equals(existingValid)) {
						//delete all unnecessary items till existing item 
						cleanUp(existingIndex);
						//now existing item should be on [currentIndex] so we can replace it
						cache.set(currentIndex, data);
						notifyItemChanged(currentIndex);
					} else {
						//obviously we have to remove invalid item and put proper one on it's place 
						cache.remove(existingIndex);
						cache.add(currentIndex, data);
						notifyItemMoved(existingIndex, currentIndex);
						notifyItemChanged(currentIndex);
					}
				}
			} else {//existing == null - we did not loaded even once so we have to insert proper one to list
				cache.add(currentIndex, data);
				notifyItemInserted(currentIndex);
			}
		} else {
			cache.add(currentIndex, data);
			notifyItemInserted(currentIndex);
		}

		// The pending target is cleared before scrollTo() so that call can re-arm it if the target
		// still cannot be located.
		if (scrollToItem != null && isScrollToItemLoaded()) {
			DATA scrollTo = scrollToItem;
			scrollToItem = null;
			scrollTo(scrollTo);
		}
	}

	protected DATA findExistingItem(DATA progress) {
		return findExistingItem(currentIndex, progress);
	}

	/**
	 * If an equal element is anywhere in cache, the argument itself is returned, whatever from is.
	 * Otherwise this returns the first item from from onward whose check is not FALSE, so a null
	 * result also counts as a match.
	 */
	protected DATA findExistingItem(int from, DATA progress) {
		if (cache.contains(progress)) {
			return progress;
		}
		for (int i = from; i < cache.size(); i++) {
			DATA item = cache.get(i);
			Boolean result = isExistingValid(progress, item);
			if (!Boolean.FALSE.equals(result)) {//item valid or we have to check next
				return item;
			}
		}
		return null;
	}

	/**
	 * Removes indexBorder - currentIndex items, always at currentIndex, so the following items
	 * shift down. It does nothing when indexBorder <= currentIndex.
	 */
	protected void cleanUp(int indexBorder) {
		for (int i = currentIndex; i < indexBorder; i++) {
			cache.remove(currentIndex);
			notifyItemRemoved(currentIndex);
		}
	}

	/**
	 * Three-valued result: TRUE keeps the old entry, FALSE means no match. null matches in
	 * findExistingItem but takes the remove-and-insert branch in processLoadedData.
	 */
	protected Boolean isExistingValid(DATA progress, DATA item) {
		return item.equals(progress);
	}

	@Override
	protected Integer doInBackground(Param... params) {
		if (adapter == null) {
			throw new IllegalStateException("Adapter not set");
		}
		Iterator<DATA> iterator;
		try {
			iterator = getIterator(params);
		} catch (IOException | IORuntimeException e) {
			status = LoaderStatus.ERROR;
			return IO_EXCEPTION;
		} catch (RuntimeException e) {
			return handleBackgroundException(e);
		}
		if (iterator == null) {
			status = LoaderStatus.ERROR;
			return UNKNOWN_ERROR_CODE;
		}
		try {
			// Publishes items while more are wanted. When the iterator still has data, it
			// publishes null and polls every 100 ms. It returns null when the iterator is
			// exhausted or the task is cancelled.
			while (!isCancelled()) {
				while (shouldLoadMoreInternal()) {
					if (iterator.hasNext()) {
						if (isCancelled()) {
							return null;
						}
						status = LoaderStatus.LOADING;
						publishProgress(iterator.next());
					} else {
						break;
					}
				}
				if (iterator.hasNext()) {
					status = LoaderStatus.IDLE;
					//sign end of loading
					publishProgress((DATA) null);
					try {
						Thread.sleep(100);
					} catch (InterruptedException ignored) {
					}
				} else {
					status = LoaderStatus.FINISHED;
					return null;
				}
			}
		} catch (IORuntimeException e) {
			status = LoaderStatus.ERROR;
			// The code carried by the exception wins; IO_EXCEPTION is the fallback.
			return e.getError() != null ? e.getError() : IO_EXCEPTION;
		} catch (RuntimeException e) {
			return handleBackgroundException(e);
		}
		return null;
	}

	/**
	 * By default this logs and rethrows, so no error code is returned.
	 */
	protected Integer handleBackgroundException(RuntimeException e) {
		Log.e(TAG, e.getMessage());
		throw e;
	}

	protected boolean shouldLoadMoreInternal() {
		// Loading continues past shouldLoadMore() until a pending scroll target is found.
		return shouldLoadMore() || (scrollToItem != null && !isScrollToItemLoaded());
	}

	protected abstract boolean shouldLoadMore();

	protected boolean isScrollToItemLoaded() {
		return findExistingItem(currentIndex, scrollToItem) != null;
	}

	protected abstract Iterator<DATA> getIterator(Param... itemGroup) throws IOException;

	/**
	 * Scrolls at once if the item or a match is cached. Otherwise the item is remembered and
	 * loading continues until it arrives. Setting smoothScroll to false here makes a deferred
	 * scroll plain even after smoothScrollTo().
	 */
	public void scrollTo(DATA item) {
		if (cache.contains(item)) {
			if (Boolean.TRUE.equals(smoothScroll)) {
				smoothScrollViewTo(cache.indexOf(item));
			} else {
				scrollViewTo(cache.indexOf(item));
			}
			smoothScroll = null;
		} else {
			DATA found = findExistingItem(item);
			if (found != null && cache.contains(found)) {
				if (Boolean.TRUE.equals(smoothScroll)) {
					smoothScrollViewTo(cache.indexOf(found));
				} else {
					scrollViewTo(cache.indexOf(found));
				}
				smoothScroll = null;
			} else {
				scrollToItem = item;
				smoothScroll = false;
			}
		}
	}

	public void smoothScrollTo(DATA item) {
		smoothScroll = true;
		scrollTo(item);
	}

    /*
	 * stop current loading
     */

	@Override
	public void cancel() {
		super.cancel();
		status = LoaderStatus.CANCELLED;
	}

    /*
	 * reload all previously added items
     */

	public void reload() {
		// An unfinished run is cancelled first. The new run reuses matching entries in place
		// instead of inserting duplicates.
		if (!LoaderStatus.FINISHED.equals(status)) {
			cancel();
		}
		replaceExistingIfPossible = true;
		execute(input);
	}

    /*
	 * add single item after the items loaded so far and inform UI
     */

	public void add(DATA item) {
        /*
		 * the new item goes to currentIndex, right after the items placed so far,
		 * and counts as placed, so leftovers after it are still cleaned up and the
		 * next item (added or loaded) comes after it
         */
		int position = currentIndex;
		cache.add(position, item);
		currentIndex++;
		notifyItemInserted(position);
	}

    /*
	 * add single item in collection and inform UI
     */

	public void add(DATA item, int position) {
		if (position <= currentIndex) {
			currentIndex++;
		}
		cache.add(position, item);
		notifyItemInserted(position);
	}

    /*
	 * set item on given index. This method will override previous item on this
     * position
     */

	public void set(DATA item, int position) {
		cache.set(position, item);
		notifyItemChanged(position);
	}

	public void update(DATA item) {
		// Searches the whole cache. When nothing matches, indexOf(null) gives -1 and nothing is
		// set.
		DATA existing = findExistingItem(0, item);
		int existingIndex = cache.indexOf(existing);
		if (existingIndex > -1) {
			set(item, existingIndex);
		}
	}

    /*
	 * remove item from loaded collection. Use carefully.
     */

	public void remove(DATA item) {
		remove(cache.indexOf(item));
	}

	public void remove(int index) {
		if (index > -1) {
			if (index < currentIndex) {
				currentIndex--;
			}
			cache.remove(index);
			notifyItemRemoved(index);
		}
	}

    /*
	 * return number of added items. Please note it does not have to be a total number of available items!
     */

	public int getCacheSize() {
		return cache.size();
	}

    /*
	 * smooth scroll to given data item/cache index. This works only if data under given index was earlier loaded
     */

	protected abstract void smoothScrollViewTo(int index);

    /*
	 * scroll to given data item/cache index. This works only if data under given index was earlier loaded
     */

	protected abstract void scrollViewTo(int index);

    /*
	 * notify UI on item change in proper UI elements.
     */

	protected abstract void notifyItemChanged(int index);

    /*
	 * notify UI on item insert in proper UI elements.
     */

	protected abstract void notifyItemInserted(int index);

    /*
	 * notify UI on item removal (on specific position) in proper UI elements.
     */

	protected abstract void notifyItemRemoved(int index);

	protected abstract void notifyItemMoved(int sourceIndex, int destIndex);

    /*
	 * method called before starting background loading
     */

	protected void onStartLoading() {

	}

    /*
	 * method called after finishing background loading
     */

	protected void onStopLoading() {

	}

    /*
	 * lazy loading implementation. Override it if you want some special logic for loading.
     */

	protected boolean loadLazy(VIEW view) {
		// Example: 120 cached items gives 3 blocks and a shift of 150, so loading goes on while
		// currentIndex < 150 or the last visible index is at least 99.
		long preloadingSize = 50;
		long blocksCount = (getCacheSize() / preloadingSize) + ((getCacheSize() % preloadingSize) > 0 ? 1 : 0);
		long lazyLoadingShift = blocksCount * preloadingSize;
		return currentIndex < lazyLoadingShift || (view != null && getLastVisibleItemIndex(view) >= lazyLoadingShift - preloadingSize - 1);
	}

	protected abstract int getLastVisibleItemIndex(VIEW view);

	protected void onEmpty() {
	}

	protected void onError(int errorCode) {
	}

	public LoaderStatus getStatus() {
		return status;
	}

	public List<DATA> getCache() {
		return cache;
	}

	public enum LoaderStatus {
		LOADING, IDLE, ERROR, CANCELLED, FINISHED
	}
}
