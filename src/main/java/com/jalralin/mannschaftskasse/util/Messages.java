/*
 * Builds and shows dialogs: a confirm dialog, a plain message, and list dialogs that hand one or
 * several chosen values to a callback. Each method shows its dialog itself, and the list dialogs'
 * Cancel button closes them without calling the handler.
 */
package com.jalralin.mannschaftskasse.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;

import java.util.List;
import java.util.Vector;

public class Messages {

	public static void ShowYesNoMessage(String _title, String _message, DialogInterface.OnClickListener _positive, DialogInterface.OnClickListener _negative, Context _context)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
		// The buttons are labelled with the ok and cancel strings and run the given listeners when
		// tapped.
		dialog.setTitle(_title).setMessage(_message).setPositiveButton(_context.getString(R.string.ok), _positive).setNegativeButton(_context.getString(R.string.cancel), _negative);

		dialog.show();
	}
	
	public static void ShowMessage(int _msgRessource, Context _act) 
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(_act);
		alt_bld.setMessage(_act.getString(_msgRessource));
		// Not cancelable, so back or an outside tap won't close it; only the OK button does.
		alt_bld.setCancelable(false);
		alt_bld.setPositiveButton(_act.getString(R.string.ok), null);
		alt_bld.create().show();
	}
	
	
	public static<T> void ShowSelectionDialog(List<T> _values, int _titleId, final Context _act, final IParamAction<T> _handleSelection)
	{
		final Dialog dialog = new Dialog(_act);
		dialog.setTitle(_titleId);
		dialog.setContentView(R.layout.dialog_list);
		
		LinearLayout list = (LinearLayout)dialog.findViewById(R.id.list);
		View.OnClickListener myClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View _v)
			{
				// The tag set on each row holds its value, so the cast returns exactly the item
				// that was tapped.
				_handleSelection.Do((T)_v.getTag());
				dialog.dismiss();
			}
		};
		
		boolean bg = true;
		int c0 = Color.parseColor("#f8f8f8");
		int c1 = Color.parseColor("#e5e5e5");
		
		for(T value : _values)
		{
			TextView row = new TextView(dialog.getContext());
			row.setPadding(20, 20, 20, 20);
			// Flipping before use gives the first row c1, the second c0, and so on alternately.
			bg = !bg;
			row.setBackgroundColor(bg ? c0 : c1);
			
			row.setText(value.toString());
			row.setTextSize(18.0f);
			row.setTag(value);
			row.setOnClickListener(myClickListener);
			list.addView(row);
		}
		
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		// OK is hidden because a row tap already selects and closes.
		dialog.findViewById(R.id.button_ok).setVisibility(View.GONE);
		
		dialog.show();
	}
	
	public static<T> void ShowMultiSelectionDialog(List<T> _values, int _titleId, Context _act, final IParamAction<List<T>> _handleSelections)
	{
		// Passing null as preselection leaves every box unchecked.
		ShowMultiSelectionDialog(_values, null, _titleId, _act, _handleSelections);
	}
	
	public static<T> void ShowMultiSelectionDialog(List<T> _values, List<T> _selectedValues, int _titleId, Context _act, final IParamAction<List<T>> _handleSelections)
	{
		final Dialog dialog = new Dialog(_act);
		dialog.setTitle(_titleId);
		dialog.setContentView(R.layout.dialog_list);
		
		final LinearLayout list = (LinearLayout)dialog.findViewById(R.id.list);
		final int valueCount = _values.size();
		for(T value : _values)
		{
			CheckBox cb = new CheckBox(dialog.getContext());
			cb.setText(value.toString());
			cb.setTag(value);
			// Preselection uses contains, so values are matched with equals.
			if(_selectedValues != null && _selectedValues.contains(value))
				cb.setChecked(true);
			
			list.addView(cb);
		}
		
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				List<T> result = new Vector<T>();
				// The OK handler reads the first valueCount children of the list as check boxes,
				// so the list must start empty in the layout; checked values come back in list
				// order, and an empty list is passed when none is checked.
				for(int i=0;i<valueCount;i++)
				{
					CheckBox cb = (CheckBox)list.getChildAt(i);
					if(cb.isChecked())
					{
						result.add((T)cb.getTag());
					}
				}
				
				_handleSelections.Do(result);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	
}
