/*
 * Shows a dialog with a colour wheel and a saturation/value bar, and reports the chosen colour
 * through a callback only when OK is pressed.
 */
package com.jalralin.mannschaftskasse.uiObjects;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorPickerDialog extends Dialog
{

	/**
	 * The constructor only builds the dialog; the caller must still call show().
	 */
	public ColorPickerDialog(Context _context, int _oldColor, final IParamAction<Integer> _onColorSelected)
	{
		super(_context);
		super.setContentView(R.layout.colorpicker_dialog);
		super.setTitle(_context.getText(R.string.select_color));
		
		final ColorPicker picker = (ColorPicker) super.findViewById(R.id.picker);
		SVBar svBar = (SVBar) super.findViewById(R.id.svbar);
		// Linking the bar lets it change the picker's saturation and value.
		picker.addSVBar(svBar);
		picker.setOldCenterColor(_oldColor);
		
		super.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The callback receives the colour before the dialog closes; Cancel closes it
				// without calling back.
				_onColorSelected.Do(picker.getColor());
				ColorPickerDialog.this.dismiss();
			}
		});
		
		super.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ColorPickerDialog.this.dismiss();
			}
		});
		
	}
	
	
	
}
