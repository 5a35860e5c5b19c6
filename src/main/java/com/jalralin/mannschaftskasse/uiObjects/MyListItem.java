/*
 * Describes one menu entry with a text resource, an icon resource, a target string and optional
 * extras, and renders it as a list row using a cached view holder.
 */
package com.jalralin.mannschaftskasse.uiObjects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.enums.EListItemType;
import com.jalralin.mannschaftskasse.interfaces.IListItem;

public class MyListItem implements IListItem
{
	private int		mNameId;
	private int		mImageId;
	private String mTarget;
	/**
	 * Stays null when the three-argument constructor is used, which hasExtras reports as false.
	 */
	private Bundle mExtras;

	public MyListItem(int _nameid, int _imageid, String _target)
	{
		this.mImageId = _imageid;
		this.mNameId = _nameid;
		this.mTarget = _target;
	}

	public MyListItem(int _nameid, int _imageid, String _target, Bundle _extras)
	{
		this.mImageId = _imageid;
		this.mNameId = _nameid;
		this.mTarget = _target;
		this.mExtras = _extras;
	}

	/**
	 * Returns the string resource id, not the text.
	 */
	public int getName()
	{
		return mNameId;
	}
	
	public boolean hasExtras()
	{
		return mExtras != null;
	}
	
	public Bundle getExtras()
	{
		return this.mExtras;
	}

	@Override
	public EListItemType getViewType()
	{
		return EListItemType.LIST_ITEM;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView)
	{
		View view;
		Holder h;
		// A new row stores its Holder as tag so later reuse skips the view lookups; a recycled
		// view must come from this method, because its tag is cast to Holder.
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.list_item, null);
			h = new Holder(view);

			view.setTag(h);
		}
		else
		{
			view = convertView;
			h = (Holder) view.getTag();
		}

		h.text.setText(mNameId);
		h.icon.setImageResource(mImageId);

		return view;
	}

	public String getMenuTarget()
	{
		return this.mTarget;
	}

	private class Holder
	{
		TextView	text;
		ImageView	icon;

		public Holder(View _view)
		{
			this.text = (TextView) _view.findViewById(R.id.list_item_text);
			this.icon = (ImageView) _view.findViewById(R.id.list_item_image);
		}
	}

}
