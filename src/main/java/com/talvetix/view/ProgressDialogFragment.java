/*
 * Shows a progress bar inside an AlertDialog and reports cancellation to a listener. setMax,
 * setProgress and setIndeterminate store their value in fields and push it to the bar only once
 * the bar exists. onCreateDialog applies the stored values to the freshly inflated bar, so these
 * setters may be called before or after the dialog is shown. The title resource travels in the
 * arguments Bundle, while the listener and progress values live only in fields.
 */
package com.talvetix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.talvetix.dialoglibrary.R;

/**
 * Dialog showing a progress bar.
 */
public class ProgressDialogFragment extends DialogFragment
{
    private ProgressDialogFragmentListener _listener;
    private ProgressBar                    _progressBar;
    /**
     * Starting state is a determinate bar running from 0 to 100.
     */
    private int                            _max = 100;
    private int                            _progress = 0;
    private boolean                        _isIndeterminate = false;

    public interface ProgressDialogFragmentListener
    {
        /**
         * Part of ProgressDialogFragmentListener interface.
         *
         * @param dialog       Dialog that is being canceled.
         */
        void onCancelled( ProgressDialogFragment dialog );
    }


    public static ProgressDialogFragment newInstance( int title )
    {
        ProgressDialogFragment  f = new ProgressDialogFragment();

        Bundle args = new Bundle( 1 );
        args.putInt( "title", title );
        f.setArguments( args );

        return( f );
    }

    @SuppressWarnings( "unused" )
    public void setIndeterminate( boolean indeterminate )
    {
        _isIndeterminate = indeterminate;
        if( _progressBar != null )
        {
            _progressBar.setIndeterminate( _isIndeterminate );
        }
    }

    public void setProgress( int progress )
    {
        _progress = progress;
        if( _progressBar != null )
        {
            _progressBar.setProgress( _progress );
        }
    }

    public void setMax( int max )
    {
        _max = max;
        if( _progressBar != null )
        {
            _progressBar.setMax( _max );
        }
    }

    @Override
    @SuppressLint( "InflateParams" )
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Context context;
        if( getTheme() == 0 )
        {
            context = getContext();
        }
        else
        {
            context = new ContextThemeWrapper( getContext(), getTheme() );
        }

        // The layout's root view must be a ProgressBar, since it is cast and used directly as the
        // dialog view. It is inflated with no parent because the dialog does not exist yet, which
        // is why the InflateParams lint warning is suppressed.
        _progressBar = (ProgressBar) LayoutInflater.from( context ).inflate( R.layout.dialog_fragment_progress, null );
        _progressBar.setMax( _max );
        _progressBar.setProgress( _progress );
        _progressBar.setIndeterminate( _isIndeterminate );

        return( new AlertDialog.Builder( context )
                .setView( _progressBar )
                .setTitle( getArguments().getInt( "title" ) )
                .create() );
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        if( _listener != null )
        {
            _listener.onCancelled( this );
        }

    }

    public void setProgressDialogFragmentListener( ProgressDialogFragmentListener listener )
    {
        _listener = listener;
    }
}
