package com.talvetix.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvetix.dialoglibrary.R;

/**
 * A {@link DialogFragment} that displays a full-screen splash image. Instances of this class can be
 * persisted as they use an empty constructor.
 */
public class SplashDialogFragment extends DialogFragment {

	/**
	 * The hosting Activity must provide a drawable through this interface when no image resource is given.
	 */
	public interface SplashDialogFragmentDrawableProvider {
		/**
		 * Provide a drawable to the SplashDialogFragment.
		 *
		 * @return the drawable to show as the splash image
		 */
		public Drawable getSplashDialogFragmentDrawable();
	}

	@TargetApi(13)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// Back presses and outside taps cannot dismiss the splash, so it must be dismissed from
		// code.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set before the fragment is shown, since every branch below reads from
		// them.
		Bundle args = getArguments();
		View myView;
		// Use the loading layout when a loading text color is given
		if (args.containsKey("loadingColor")) {
			myView = inflater.inflate(R.layout.dialog_splash_loading, container, false);
			TextView textView = myView.findViewById(R.id.dialogSplashLoading);
			textView.setTextColor(args.getInt("loadingColor"));
		} else {
			myView = inflater.inflate(R.layout.dialog_splash, container, false);
		}
		// Consume all touch events so that tapping does not dismiss the dialog
		myView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// A missing backgroundColor reads as 0, which is a fully transparent color.
		myView.setBackgroundColor(args.getInt("backgroundColor"));
		// Get the splash image view
		ImageView splashView = myView.findViewById(R.id.splashImage);
		// If the Bundle contains a resource id, use it
		if (args.containsKey("imageResource")) {
			// Use drawable resource
			splashView.setImageResource(args.getInt("imageResource"));
		} else {
			// Cast the parent activity to a SplashDialogFragmentDrawableProvider and call getSplashDialogFragmentDrawable()
			try {
				// If the hosting Activity does not implement the provider interface, this cast
				// throws, and the catch rethrows with a message naming the Activity.
				SplashDialogFragmentDrawableProvider sdfdp = (SplashDialogFragmentDrawableProvider) getActivity();
				Drawable splashDrawable = sdfdp.getSplashDialogFragmentDrawable();
				splashView.setImageDrawable(splashDrawable);
			} catch (ClassCastException cce) {
				// the parent activity must provide the drawable
				throw new ClassCastException(getActivity().toString() + " must implement SplashDialogFragmentDrawableProvider.");
			}
		}
		return myView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Set the window animations of the dialog
		Dialog dialog = getDialog();
		// getDialog() is null when the fragment is not shown as a dialog, and getWindow() can also
		// return null.
		if(dialog != null && dialog.getWindow() != null) {
			dialog.getWindow().setWindowAnimations(R.style.SplashDialogAnimationStyle);
		}
	}



}
