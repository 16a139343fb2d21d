package com.talvetix.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A {@link DialogFragment} that displays a {@link android.app.TimePickerDialog}.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	/**
	 * This interface should be implemented (probably in the Fragment or Activity which constructs
	 * an instance of TimePickerFragment) to be notified when a time is selected.
	 */
	public interface TimePickerFragmentListener {
		/** The result of the time selection is transmitted to this method in the target Activity or
		 * Fragment. It will be only called if the user taps OK and are passed as hours and minutes.
		 */
		public void onTimeSet(int hour, int minute);
	}

	private TimePickerFragmentListener _listener;

	/**
	 * Create a new instance of {@link TimePickerFragment} that will be initialized
	 * with the given values.
	 *
	 * @param title
	 * @param hour
	 * @param minute
	 * @return A new TimePickerFragment.
	 */
	public static TimePickerFragment newInstance(@StringRes int title, int hour, int minute) {
		TimePickerFragment tpf = new TimePickerFragment();
		// Supply title, hour and minute as arguments.
		Bundle args = new Bundle(3);
		args.putInt("titleResource", title);
		args.putInt("hour", hour);
		args.putInt("minute", minute);
		tpf.setArguments(args);
		return tpf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		// noinspection ConstantConditions
		Bundle args = getArguments();
		int titleResource = args.getInt("titleResource");
		// Default values for the initial time
		int hour = -1;
		int minute = -1;
		// Fill in the defaults if Bundle contains them
		if (args.containsKey("hour")) {
			hour = args.getInt("hour");
		}
		if (args.containsKey("minute")) {
			minute = args.getInt("minute");
		}

		final Calendar c = Calendar.getInstance();
		if (hour == -1) {
			hour = c.get(Calendar.HOUR_OF_DAY);
		}
		if (minute == -1) {
			minute = c.get(Calendar.MINUTE);
		}

		Context context;

		if (getTheme() == 0) {
			context = getContext();
		} else {
			context = new ContextThemeWrapper(getContext(), getTheme());
		}
		// Make a new TimePickerDialog that traps the time off one of the buttons
		TimePickerDialog dialog = new TimePickerDialog(context, this, hour, minute, args.containsKey("twentyFourHourMode") ? args.getBoolean("twentyFourHourMode") : DateFormat.is24HourFormat(context));
		if (titleResource != 0) {
			dialog.setTitle(titleResource);
		}

		// Return the newly constructed dialog
		return dialog;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// The TimePicker received the time. OK was tapped.
		// Pass the time to the target
		dismiss();
		if (_listener != null) {
			_listener.onTimeSet(hour, minute);
		}
	}

	public void setTimePickerFragmentListener(TimePickerFragmentListener _listener) {
		this._listener = _listener;
	}
}
