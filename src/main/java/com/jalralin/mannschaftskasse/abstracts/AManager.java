/*
 * Holds a sorted list of data objects and tells its observers after each change. The add, remove,
 * clear and set methods change the list, get looks up an item by id, and a has-more flag marks
 * whether more items can be loaded.
 */
package com.jalralin.mannschaftskasse.abstracts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

public abstract class AManager<T extends ADataObject> extends Observable {
	
	protected ArrayList<T> mData;
	private boolean mHasMore = true;
	
	public AManager(ArrayList<T> _data) {
		mData = _data;
		Collections.sort(mData);
	}
	
	public boolean hasMore() {
		return mHasMore;
	}
	
	public void setHasMore(boolean _more) {
		mHasMore = _more;
	}
	
	public ArrayList<T> getListPointer() {
		return mData;
	}
	
	public T get(int _id) {
		if (mData != null) {
			for (T item : mData) {
				if (item != null && item.getId() == _id) {
					return item;
				}
			}
		}
		return null;
	}
	
	public void add(T _item) {
		// Collections.sort is stable, so putting the item first places it ahead of any items that
		// compare equal to it.
		mData.add(0,_item);
		Collections.sort(mData);
		
		super.setChanged();
		super.notifyObservers();
	}
	
	public void remove(T _item) {
		mData.remove(_item);
		
		super.setChanged();
		super.notifyObservers();
	}
	
	public void add(List<T> _items) {
		mData.addAll(_items);
		Collections.sort(mData);
		
		super.setChanged();
		super.notifyObservers();
	}
	
	public void clear() {
		mData.clear();
		
		mHasMore = true;
		
		super.setChanged();
		super.notifyObservers();
	}
	
	public void set(List<T> _items) {
		mData.clear();
		add(_items);
		
		Collections.sort(mData);
	}
}
