// Local stand-in for the datetimepickercompat library (not served anywhere): shows the framework date picker.
package com.redinput.datetimepickercompat.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Support DialogFragment around android.app.DatePickerDialog. The month is zero-based, as in
 * Calendar.MONTH.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog _dialog, int _year, int _monthOfYear, int _dayOfMonth);
	}

	// Not kept across recreation: a picker restored by the FragmentManager reports to nobody.
	private OnDateSetListener mCallback;

	public DatePickerDialog() {
	}

	public static DatePickerDialog newInstance(OnDateSetListener _callback, int _year, int _monthOfYear, int _dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mCallback = _callback;

		Bundle args = new Bundle();
		args.putInt(KEY_YEAR, _year);
		args.putInt(KEY_MONTH, _monthOfYear);
		args.putInt(KEY_DAY, _dayOfMonth);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle _savedInstanceState) {
		Bundle args = getArguments();
		return new android.app.DatePickerDialog(getActivity(), this, args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
	}

	@Override
	public void onDateSet(DatePicker _view, int _year, int _monthOfYear, int _dayOfMonth) {
		if (mCallback != null) {
			mCallback.onDateSet(this, _year, _monthOfYear, _dayOfMonth);
		}
	}
}
