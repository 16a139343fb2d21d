package com.talvetix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.talvetix.dialoglibrary.R;

/**
 * A {@link DialogFragment} that displays a text entry field, with an optional title and message.
 */
public class TextDialogFragment extends DialogFragment {

	/** This interface should be implemented (probably in the Fragment or Activity which constructs
	 *  an instance of TextDialogFragment to be notified when an action is taken on the dialog. */
	public interface TextDialogFragmentListener {
		/** The positive result of a dialog with a text field. */
		public void onTextDialogComplete(TextDialogFragment sender, String newString);
		/** The negative result of a dialog with a text field, or the dialog was cancelled. */
		public void onTextDialogCancelled(TextDialogFragment sender);
	}

	/** This interface extends {@link TextDialogFragment.TextDialogFragmentListener} and provides
	 *  methods for the neutral and negative buttons that also receive the entered text. */
	public interface TextDialogFragmentListener2 extends TextDialogFragmentListener {
		/** Called when the neutral button is tapped. */
		public void onTextDialogNeutral(TextDialogFragment sender, String newString);
		/** Called when the negative button is tapped. */
		public void onTextDialogCancelled(TextDialogFragment sender, String newString);
	}

	// The view hosting the texts to display
	private EditText _textField;
	// Listener field
	private TextDialogFragmentListener _listener;

	/** For clients that need to configure the actual text field view before display. */
	public interface TextDialogConfigurator {
		public void onConfigureTextDialog(TextDialogFragment sender, EditText textField);
	}

	// (optional) Configuration helper for client apps
	private TextDialogConfigurator _configurator;

	/**
	 * Create a new instance of {@link TextDialogFragment} that displays a title and a text message.
	 *
	 * @return A new TextDialogFragment.
	 */
	public static TextDialogFragment newInstance(@StringRes int titleResource, @StringRes int messageResource, @StringRes int positiveResult, @StringRes int negativeResult) {
		TextDialogFragment df = new TextDialogFragment();
		// Supply the strings as arguments.
		Bundle args = new Bundle(4);
		args.putInt("title", titleResource);
		args.putInt("message", messageResource);
		args.putInt("pos", positiveResult);
		args.putInt("neg", negativeResult);
		df.setArguments(args);
		return df;
	}

	/**
	 * Create a new instance of {@link TextDialogFragment} that displays a title.
	 *
	 * @return A new TextDialogFragment.
	 */
	public static TextDialogFragment newInstance(String titleString) {
		TextDialogFragment df = new TextDialogFragment();
		// Supply the title as an argument.
		Bundle args = new Bundle(1);
		args.putString("titleString", titleString);
		df.setArguments(args);
		return df;
	}

	/**
	 * Set the object which will be notified of actions taken on this dialog.
	 * @param listener
	 * @return This TextDialogFragment, for chaining.
	 */
	public TextDialogFragment setListener(TextDialogFragmentListener listener) {
		_listener = listener;
		return this;
	}

	/**
	 * Set the object which configures the text field before the dialog is displayed.
	 * @param configurator
	 * @return This TextDialogFragment, for chaining.
	 */
	public TextDialogFragment setConfigurator(TextDialogConfigurator configurator) {
		_configurator = configurator;
		return this;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the arguments Bundle
		Bundle args = getArguments();
		Context context;
		if (getTheme() == 0) {
			context = getContext();
		} else {
			context = new ContextThemeWrapper(getContext(), getTheme());
		}
		LayoutInflater factory = LayoutInflater.from(context);
		// Load the text field from the XML resource using a LayoutInflater
		_textField = (EditText) factory.inflate(R.layout.dialog_fragment_text, null);
		// Run the provided configuration callback
		if (_configurator != null) {
			_configurator.onConfigureTextDialog(this, _textField);
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(context)
				.setView(_textField)
				.setNegativeButton(args.containsKey("neg") ? args.getInt("neg") : android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (_listener instanceof TextDialogFragmentListener2) {
							TextDialogFragmentListener2 listener2 = (TextDialogFragmentListener2) _listener;
							listener2.onTextDialogCancelled(TextDialogFragment.this, _textField.getText().toString());
						} else if (_listener != null) {
							_listener.onTextDialogCancelled(TextDialogFragment.this);
						}
					}
				})
				.setPositiveButton(args.containsKey("pos") ? args.getInt("pos") : android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (_listener != null) {
							_listener.onTextDialogComplete(TextDialogFragment.this, _textField.getText().toString());
						}
					}
				});
		// Add the neutral button if appropriate
		if (args.containsKey("neu") && args.getInt("neu") != 0) {
			ad.setNeutralButton(args.getInt("neu"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_listener instanceof TextDialogFragmentListener2) {
						TextDialogFragmentListener2 listener2 = (TextDialogFragmentListener2) _listener;
						listener2.onTextDialogNeutral(TextDialogFragment.this, _textField.getText().toString());
					}
				}
			});
		}


		if (args.containsKey("title")) {
			ad.setTitle(args.getInt("title"));
		} else if(args.containsKey("titleString")) {
			ad.setTitle(args.getString("titleString"));
		}

		if (args.containsKey("message")) {
			ad.setMessage(args.getInt("message"));
		} else if (args.containsKey("messageString")) {
			ad.setMessage(args.getString("messageString"));
		}

		Dialog dialog = ad.create();
		// Show the keyboard automagically
		if (args.getBoolean("ssi") && dialog.getWindow() != null) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (_listener != null) {
			_listener.onTextDialogCancelled(TextDialogFragment.this);
		}
	}
}
