/*
 * Array adapter that adds one loading row after the real items while more data is expected.
 * Subclasses draw the real rows through getNormalView.
 */
package com.jalralin.mannschaftskasse.abstracts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalralin.mannschaftskasse.R;

import java.util.List;

public abstract class ExtendingArrayAdapter<T> extends ArrayAdapter<T> {

	private boolean mHasMore = true;
	
	public ExtendingArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
	
	public void setHasMore(boolean _hasMore) {
		// Redraws the list only when the flag changes, because that adds or removes the loading
		// row.
		if (_hasMore != mHasMore) {
			mHasMore = _hasMore;
			super.notifyDataSetChanged();
		} else {
			mHasMore = _hasMore;
		}
	}
	
	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		View v;
		
		// With 5 items and more to come, getCount is 6 and position 5 is the loading row. A
		// recycled view passed in here has the loading row's view type, so it is reused as it is.
		if (_position == super.getCount()) {
			if (_convertView == null) {
                LayoutInflater li = LayoutInflater.from(super.getContext());
                v = li.inflate(R.layout.item_loading, _parent, false);
            } else {
                v = _convertView;
            }
		} else {
			v = getNormalView(_position, _convertView, _parent);
		}
		
		return v;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int _position) {
		return (_position == super.getCount()) ? 0 : 1;
	}
	
	@Override
	public int getCount() {
		int cnt = super.getCount();
		if (mHasMore) cnt++;
		
		return cnt;
	}
	
	public abstract View getNormalView(int _position, View _convertView, ViewGroup _parent);
}
