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
    private Dialog                          _dialog = null;
    private DialogInterface.OnCancelListener _cancelListener;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        return( _dialog );
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        super.onCancel( dialog );

        if( null != _cancelListener )
        {
            _cancelListener.onCancel( dialog );
        }
    }
}
