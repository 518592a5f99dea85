/*
 * Base for adapters that back a list view with a List of items. getView inflates a row through
 * createView only when no recycled view is offered, and always refills it through bindView, so
 * subclasses split one-time view lookup from per-position binding. The list passed to the
 * constructor is used directly. The mutators change it without notifying the view, so callers must
 * call notifyDataSetChanged themselves.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> items;

	public BaseListAdapter(){
		items = new ArrayList<T>();
	}
	
	public BaseListAdapter(Context context){
		this.context = context;
		items = new ArrayList<T>();
	}
	
	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}
	

	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(View v, int id) {
		return (T) v.findViewById(id);
	}
	
	/**
	 * Scans from the end and returns the last index whose item equals the argument, or -1 if there
	 * is none. With 3 items and a match only at 0, i takes 2, 1, 0 and 0 is returned; an empty
	 * list returns -1 at once. The argument must be non-null because equals is called on it.
	 */
	public int indexOf(T object){
		int i = getCount();
		while (i-- > 0) {
			if (object.equals(getItem(i)))
				break;
		}
		return i;
	}
	
	/**
	 * Same backward scan over getItemId, so the result depends on each subclass's id scheme.
	 */
	public int indexOfItemId(long itemId){
		int i = getCount();
		while (i-- > 0) {
			if (getItemId(i) == itemId)
				break;
		}
		return i;
	}

	
	public void addAll(Collection<T> items){
		this.items.addAll(items);
	}
	
	public void addItems(T... items){
		for (T item : items)
			this.items.add(item);
	}
	
	public void add(T item){
		items.add(item);
	}
	
	public void insert(T item,int position){
		items.add(position, item);
	}
	
	public void removeAt(int position){
		items.remove(position);
	}
	
	public void remove(T item){
		items.remove(item);
	}
	
	public void clear(){
		items.clear();
	}
	
	public void clearAll(){
		items.clear();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		// Positions at or beyond the size give null instead of throwing.
		return items != null && position<items.size() ? items.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(context, position, parent);
		}

		bindView(convertView, position, getItem(position));
		return convertView;
	}

	public Context getContext() {
		return context;
	}

	protected abstract View createView(Context context, int position,
			ViewGroup parent);

	protected abstract void bindView(View view, int position, T item);

	public List<T> getItems() {
		return items;
	}
}
