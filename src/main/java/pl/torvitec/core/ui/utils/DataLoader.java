/*
 * Connects the loader to an ArrayAdapter shown in an AdapterView. The loader's cache is either the
 * list supplied by the caller, or the adapter's own "mObjects" list read by reflection, so that
 * the loader's edits change what the adapter shows. Every insert, change or removal is reported as
 * a full notifyDataSetChanged.
 */
package pl.torvitec.core.ui.utils;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import pl.torvitec.core.reflection.ReflectionUtils;

public abstract class DataLoader<Param, DATA> extends AbstractDataLoader<Param, DATA, ArrayAdapter<DATA>, AdapterView> {


	public DataLoader(ArrayAdapter<DATA> adapter) {
		this(adapter, null);
	}

	@SuppressWarnings({"unchecked"})
	public DataLoader(ArrayAdapter<DATA> adapter, List<DATA> externalCache) {
		super(adapter);
		if (externalCache != null) {
			cache = externalCache;
		} else {
			// If the field is missing or cannot be read, the loader falls back to a new list that
			// the adapter does not share.
			Field cacheField = ReflectionUtils.findField(ArrayAdapter.class, "mObjects");
			if (cacheField != null) {
				try {
					cache = (List<DATA>) cacheField.get(adapter);
				} catch (IllegalAccessException e) {
					cache = new LinkedList<>();
				}
			} else {
				cache = new LinkedList<>();
			}
		}
	}

	@Override
	protected void notifyItemRemoved(int position) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * A move is always followed by notifyItemChanged, which already refreshes the whole list here.
	 */
	@Override
	protected void notifyItemMoved(int sourceIndex, int destIndex) {

	}

	@Override
	protected void notifyItemChanged(int position) {
		adapter.notifyDataSetChanged();
	}

	@Override

	protected void notifyItemInserted(int position) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getLastVisibleItemIndex(android.widget.AdapterView view) {
		return view.getLastVisiblePosition();
	}
}
