/*
 * Connects the loader to a RecyclerView. Each cache change is passed on as the matching
 * fine-grained adapter notification, so positions given to the adapter are indexes in the loader's
 * own LinkedList. The last visible position is read from the layout manager to drive lazy loading.
 */
package pl.torvitec.core.ui.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class RecyclerViewDataLoader<Param, DATA> extends AbstractDataLoader<Param, DATA, RecyclerView.Adapter<RecyclerView.ViewHolder>, RecyclerView> {

	public RecyclerViewDataLoader(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
		super(adapter);
		cache = new LinkedList<>();
	}

	@Override
	protected void notifyItemRemoved(int position) {
		adapter.notifyItemRemoved(position);
	}

	@Override
	protected void notifyItemChanged(int position) {
		adapter.notifyItemChanged(position);
	}

	@Override
	protected void notifyItemInserted(int position) {
		adapter.notifyItemInserted(position);
	}

	@Override
	protected void notifyItemMoved(int sourceIndex, int destIndex) {
		adapter.notifyItemMoved(sourceIndex, destIndex);
	}

	/**
	 * The result feeds loadLazy. For example, with 120 items cached, loadLazy loads more once this
	 * returns 99 or higher.
	 */
	@Override
	protected int getLastVisibleItemIndex(RecyclerView view) {
		if (view != null) {
			RecyclerView.LayoutManager lm = view.getLayoutManager();
			if (lm instanceof LinearLayoutManager) {
				return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
			} else if (lm instanceof StaggeredGridLayoutManager) {
				// A staggered grid reports one last position per span, and the largest is taken;
				// for example, [7, 9] gives 9.
				int[] positions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
				List<Integer> list = new ArrayList<>();
				for (int i : positions) {
					list.add(i);
				}
				return Collections.max(list);
			}
		}
		// A null view or any other layout manager gives 0, so only currentIndex can trigger lazy
		// loading.
		return 0;
	}
}
