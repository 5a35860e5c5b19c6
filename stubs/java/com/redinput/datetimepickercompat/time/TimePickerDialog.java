// Local stand-in for the datetimepickercompat library (not served anywhere): shows the framework time picker.
package com.redinput.datetimepickercompat.time;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * Support DialogFragment around android.app.TimePickerDialog.
 */
public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

	private static final String KEY_HOUR = "hour";
	private static final String KEY_MINUTE = "minute";
	private static final String KEY_24H = "is24HourView";

	public interface OnTimeSetListener {
		/**
		 * @param _view
		 *           always null in this stand-in
		 */
		void onTimeSet(RadialPickerLayout _view, int _hourOfDay, int _minute);
	}

	// Not kept across recreation: a picker restored by the FragmentManager reports to nobody.
	private OnTimeSetListener mCallback;

	public TimePickerDialog() {
	}

	public static TimePickerDialog newInstance(OnTimeSetListener _callback, int _hourOfDay, int _minute, boolean _is24HourMode) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.mCallback = _callback;

		Bundle args = new Bundle();
		args.putInt(KEY_HOUR, _hourOfDay);
		args.putInt(KEY_MINUTE, _minute);
		args.putBoolean(KEY_24H, _is24HourMode);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle _savedInstanceState) {
		Bundle args = getArguments();
		return new android.app.TimePickerDialog(getActivity(), this, args.getInt(KEY_HOUR), args.getInt(KEY_MINUTE), args.getBoolean(KEY_24H));
	}

	@Override
	public void onTimeSet(TimePicker _view, int _hourOfDay, int _minute) {
		if (mCallback != null) {
			mCallback.onTimeSet(null, _hourOfDay, _minute);
		}
	}
}
