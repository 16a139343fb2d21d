package com.talvetix.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a prebuilt error dialog.
 */
public class ErrorDialogFragment extends DialogFragment
{
    /**
     * Both fields live only in this instance and not in the arguments bundle, so a fragment the
     * system recreates has neither.
     */
    private Dialog                          _dialog = null;
    private DialogInterface.OnCancelListener _cancelListener;

    /**
     * Factory method that creates a new instance of ErrorDialogFragment.
     *
     * @param dialog            Prebuilt dialog to show
     * @param cancelListener    Called when the dialog is cancelled
     * @return                  New instance of ErrorDialogFragment
     */
    public static ErrorDialogFragment newInstance( Dialog dialog, DialogInterface.OnCancelListener cancelListener )
    {
        ErrorDialogFragment f = new ErrorDialogFragment();
        f._dialog = dialog;
        f._cancelListener = cancelListener;

        return( f );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        if( null == _dialog )
        {
            // Recreated by the system: the prebuilt dialog is gone, so show none
            setShowsDialog( false );
        }

        return( _dialog );
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        super.onCancel( dialog );

        // The listener is null if none was given or after the fragment is recreated; cancelling is
        // then only passed to the superclass.
        if( null != _cancelListener )
        {
            _cancelListener.onCancel( dialog );
        }
    }
}
