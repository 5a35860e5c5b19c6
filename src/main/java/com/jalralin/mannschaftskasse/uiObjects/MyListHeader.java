/*
 * Supplies a section header row for a list of IListItem entries, showing a fixed title on a bar
 * tinted with the current team's first colour.
 */
package com.jalralin.mannschaftskasse.uiObjects;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.enums.EListItemType;
import com.jalralin.mannschaftskasse.interfaces.IListItem;

public class MyListHeader implements IListItem
{
	private String mTitle;
	
	public MyListHeader(String _title)
	{
		this.mTitle = _title;
	}
	
	@Override
	public EListItemType getViewType()
	{
		return EListItemType.LIST_HEADER;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView)
	{
		View view;
		// A recycled view is reused as is, so its text is overwritten below and its colour too
		// when a team exists.
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.list_header, null);
		}
		else
		{
			view = convertView;
		}

		//Farbe ggf. anpassen
		Team t = DefaultApplication.GetTeamManager().getTeam();
		// Without a team the background stays as inflated or as left on the recycled view.
		if(t != null)
			view.setBackgroundColor(DefaultApplication.GetTeamManager().getTeam().getColor(0));
		
		TextView text = (TextView) view.findViewById(R.id.list_header_text);
		text.setText(mTitle);

		return view;
	}
}
