/*
 * Contract for list entries that build or reuse their row view from an inflater and a recycled
 * view, and that report their EListItemType.
 */
package com.jalralin.mannschaftskasse.interfaces;

import android.view.LayoutInflater;
import android.view.View;

import com.jalralin.mannschaftskasse.enums.EListItemType;

public interface IListItem{

	public View getView(LayoutInflater _inflater, View _convertView);
	
	public EListItemType getViewType();
	
}
