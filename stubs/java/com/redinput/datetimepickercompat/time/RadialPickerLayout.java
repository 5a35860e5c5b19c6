// Local stand-in for the datetimepickercompat library (not served anywhere): only the type that OnTimeSetListener names.
package com.redinput.datetimepickercompat.time;

import android.content.Context;
import android.view.View;

/**
 * The stand-in TimePickerDialog uses the framework picker, so it passes null for this view.
 */
public class RadialPickerLayout extends View {

	public RadialPickerLayout(Context _context) {
		super(_context);
	}
}
