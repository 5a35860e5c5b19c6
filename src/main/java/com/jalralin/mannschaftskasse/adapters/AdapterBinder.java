/*
 * Merges several BaseAdapters into one flat list, with an optional header row before each section
 * that is hidden together with its section while that section has no items. Every lookup walks the
 * sections in order with a running position counter, skips empty sections, and subtracts the
 * counter to turn a flat position into a section-local one. One DataSetObserver is registered on
 * every child, so a change in any child refreshes the combined list. View type ids are split into
 * fixed blocks per section (one id for the header plus the child's own types), which keeps the ids
 * stable as sections empty or fill.
 */
package com.jalralin.mannschaftskasse.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Vector;

/*
 * Joins several adapters into one list; each section may be preceded by a header view,
 * which is only shown while its adapter is not empty.
 */
public class AdapterBinder extends BaseAdapter implements
		OnItemClickListener {
	
	/**
	 * Sections in display order; this order defines the flat position layout.
	 */
	private List<AdapterBundle> mAdapters;
	
	private DataSetObserver mDataSetObserver;
	
	public AdapterBinder(BaseAdapter _top, View _divider, BaseAdapter _bottom, OnItemClickListener _listenerTop, OnItemClickListener _listenerBottom)
	{
		// Must run before any AdapterBundle is created, because the bundle constructor registers
		// mDataSetObserver on its adapter.
		setupDataSetObserver();
		
		mAdapters = new Vector<AdapterBundle>();
		mAdapters.add(new AdapterBundle(_top, _listenerTop, null));
		mAdapters.add(new AdapterBundle(_bottom, _listenerBottom, _divider));
	}
	
	/**
	 * The three arrays are read in parallel by index, so _headers and _listeners need at least as
	 * many entries as _adapters; a null entry means no header or no click forwarding for that
	 * section.
	 */
	public AdapterBinder(BaseAdapter[] _adapters, View[] _headers, OnItemClickListener[] _listeners)
	{
		setupDataSetObserver();
		
		mAdapters = new Vector<AdapterBundle>();
		int adapterCount = _adapters.length;
		for(int i=0; i<adapterCount; i++)
		{
			mAdapters.add(new AdapterBundle(_adapters[i], _listeners[i], _headers[i]));
		}
	}
	
	private void setupDataSetObserver()
	{
		mDataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};
	}
	
	
	/**
	 * Header rows report false. Example: section A has a header and 2 items, section B has no
	 * header and 3 items; position 0 returns false, position 1 returns A.isEnabled(0), and
	 * position 3 returns B.isEnabled(0).
	 */
	@Override
	public boolean isEnabled(int _position) {
		int cnt = 0;
		for(AdapterBundle ab : mAdapters)
		{
			if(ab.isEmpty())
			{
				continue;
			}
			
			if(ab.header!=null)
			{
				if(cnt==_position)
				{
					return false;
				}
					
				cnt++;
			}
			
			if(ab.adapter.getCount()+cnt > _position)
			{
				return ab.adapter.isEnabled(_position-cnt);
			}
			cnt+=ab.adapter.getCount();
		}
		// A position past the last row falls back to the BaseAdapter default.
		return super.isEnabled(_position);
	}
	
	/**
	 * Headers are counted even for empty sections, matching the fixed per-section blocks handed
	 * out by getItemViewType.
	 */
	public int getViewTypeCount()
	{
		int cnt = 0;
		for(AdapterBundle ab : mAdapters)
		{
			cnt+=ab.adapter.getViewTypeCount();
			if(ab.header!=null)
			{
				cnt++;
			}
		}
		return cnt;
	}
	
	/**
	 * Example: A has a header and 2 types, B has a header and 1 type; A's header is type 0, A's
	 * items are 1 to 2, B's header is 3 and B's items are 4. viewtypeCounter advances for empty
	 * sections too.
	 */
	public int getItemViewType(int _pos)
	{
		int positionCounter = 0;
		int viewtypeCounter = 0;
		for(AdapterBundle ab : mAdapters)
		{
			if(ab.header!=null)
			{
				if(!ab.isEmpty())
				{
					if(_pos == positionCounter)
					{
						return viewtypeCounter;
					}
					positionCounter++;
				}
				viewtypeCounter++;
			}
			if(!ab.isEmpty())
			{
				if(_pos < ab.adapter.getCount() + positionCounter)
				{
					// The child's type is offset by the section's base; Math.abs keeps a negative
					// child type from dropping below that base.
					return viewtypeCounter+ Math.abs(ab.adapter.getItemViewType(_pos-positionCounter));
				}
				positionCounter+=ab.adapter.getCount();
			}
			viewtypeCounter+=ab.adapter.getViewTypeCount();
		}
		return 0;
	}
	
	@Override
	public int getCount() {
		// An empty section adds no rows at all, not even its header.
		int cnt = 0;
		for(AdapterBundle ab : mAdapters)
		{
			if(!ab.isEmpty())
			{
				cnt+=ab.adapter.getCount();
				if(ab.header!=null)
				{
					cnt++;
				}
			}
		}
		return cnt;
	}

	@Override
	public Object getItem(int _pos) {
		int positionCounter = 0;
		for(AdapterBundle ab : mAdapters)
		{
			if(ab.isEmpty())
			{
				continue;
			}
			
			if(ab.header!=null)
			{
				if(_pos == positionCounter)
				{
					// Header rows have no backing item.
					return null;
				}
				positionCounter++;
			}
			if(_pos < ab.adapter.getCount() + positionCounter)
			{
				return ab.adapter.getItem(_pos-positionCounter);
			}
			positionCounter+=ab.adapter.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int _pos) {
		// Ids are flat positions, so an item's id shifts when an earlier section changes size.
		return _pos;
	}

	@Override
	public View getView(int _pos, View _view, ViewGroup _vg) {
		int positionCounter = 0;
		for(AdapterBundle ab : mAdapters)
		{
			if(ab.isEmpty())
			{
				continue;
			}
			if(ab.header!=null)
			{
				// The header is counted before the test below, so a _pos that falls below the
				// counter right after this increment is the header row.
				positionCounter++;
			}
			if(_pos < positionCounter)
			{
				// The same header View is returned each time, and _view is not reused for headers.
				return ab.header;
			}
			if(_pos < ab.adapter.getCount() + positionCounter)
			{
				return ab.adapter.getView(_pos-positionCounter, _view, _vg);
			}
			positionCounter+=ab.adapter.getCount();
		}
		return null;
	}

	/**
	 * Header clicks are dropped. Other clicks are forwarded with the section-local position, but
	 * only when the section has a listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int _pos, long id) {
		int positionCounter = 0;
		for(AdapterBundle ab : mAdapters)
		{
			if(!ab.isEmpty())
			{
				if(ab.header!=null)
				{
					positionCounter++;
				}
			}
			if(_pos < positionCounter)
			{
				return;
			}
			if(_pos < ab.adapter.getCount() + positionCounter)
			{
				if(ab.listener!=null)
				{
					ab.listener.onItemClick(parent, view, _pos-positionCounter, id);
				}
				return;
			}
			positionCounter+=ab.adapter.getCount();
		}
	}
	
	/**
	 * Ties a child adapter to its optional click listener and header view.
	 */
	private class AdapterBundle
	{
		public BaseAdapter adapter;
		public OnItemClickListener listener;
		public View header;
		
		public AdapterBundle(BaseAdapter _adapter, OnItemClickListener _listener, View _header)
		{
			adapter = _adapter;
			listener = _listener;
			header = _header;
			// Registering here routes every child change into notifyDataSetChanged on the combined
			// adapter.
			adapter.registerDataSetObserver(mDataSetObserver);
		}
		
		/**
		 * Emptiness decides both whether the section's rows appear and whether its header appears.
		 */
		public boolean isEmpty()
		{
			return adapter.getCount()==0;
		}
	}

}
