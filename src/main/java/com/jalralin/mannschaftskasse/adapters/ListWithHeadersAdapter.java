package com.jalralin.mannschaftskasse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalralin.mannschaftskasse.enums.EListItemType;
import com.jalralin.mannschaftskasse.interfaces.IListItem;

import java.util.List;

/**
 * Adapter for the drawer: headers and items draw themselves through IListItem.getView. Each
 * EListItemType is its own view type, so a header view is never recycled into an item row.
 */
public class ListWithHeadersAdapter extends ArrayAdapter<IListItem> {

	public ListWithHeadersAdapter(Context _context, List<IListItem> _items) {
		super(_context, 0, _items);
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		// The parent's context is the activity, so rows are inflated with its theme.
		LayoutInflater inflater = LayoutInflater.from(_parent != null ? _parent.getContext() : super.getContext());
		return super.getItem(_position).getView(inflater, _convertView);
	}

	@Override
	public int getViewTypeCount() {
		return EListItemType.values().length;
	}

	@Override
	public int getItemViewType(int _position) {
		return super.getItem(_position).getViewType().ordinal();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int _position) {
		// Headers are neither clickable nor highlighted.
		return super.getItem(_position).getViewType() != EListItemType.LIST_HEADER;
	}
}
