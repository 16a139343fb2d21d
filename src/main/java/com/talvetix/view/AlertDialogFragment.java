package com.talvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog with title and message
 */
public class AlertDialogFragment extends DialogFragment
{
    private AlertDialogFragmentListener     _listener;
    private AlertDialogFragmentCancelListener _cancelListener;

    public interface AlertDialogFragmentListener
    {
        void onAlertDialogPositiveButton( AlertDialogFragment dialog );
        void onAlertDialogNegativeButton( AlertDialogFragment dialog );

        default void onAlertDialogNeutralButton( AlertDialogFragment dialog )
        {
            dialog.dismiss();
        }
    }

    public AlertDialogFragment()
    {
        super();
    }

    public interface AlertDialogFragmentCancelListener
    {
        void onCancelled( AlertDialogFragment dialog );
    }

    /**
     * Factory method that creates a new instance of AlertDialogFragment.
     *
     * @param messageResource    Message to display.
     *
     * @return New instance of AlertDialogFragment
     */
    public static AlertDialogFragment newInstance( int messageResource, boolean show_cancel_button )
    {
        return newInstance( 0, messageResource, show_cancel_button );
    }

    /**
     * Factory method that creates a new instance of AlertDialogFragment.
     *
     * @param titleResource      Title to display.
     * @param messageResource    Message to display.
     *
     * @return New instance of AlertDialogFragment
     */
    public static AlertDialogFragment newInstance( int titleResource, int messageResource, boolean show_cancel_button )
    {
        AlertDialogFragment f = new AlertDialogFragment();

        Bundle args = new Bundle( 3 );
        args.putInt( "titleResource", titleResource );
        args.putInt( "messageResource", messageResource );
        args.putBoolean( "showCancel", show_cancel_button );
        f.setArguments( args );

        return( f );
    }

    /**
     * Factory method that creates a new instance of AlertDialogFragment.
     *
     * @param titleResource         Title to display.
     * @param messageResource       Message to display.
     * @param positiveResource      0 for default or resource ID for positive button text.
     * @param negativeResource      0 for no cancel button or resource ID for negative button text.
     *
     * @return New instance of AlertDialogFragment
     */
    public static AlertDialogFragment newInstance( int titleResource, int messageResource, int positiveResource, int negativeResource )
    {
        return( newInstance( titleResource, messageResource, positiveResource, negativeResource, 0 ) );
    }

    /**
     * Factory method that creates a new instance of AlertDialogFragment.
     *
     * @param titleResource         Title to display.
     * @param messageResource       Message to display.
     * @param positiveResource      0 for default or resource ID for positive button text.
     * @param negativeResource      0 for no cancel button or resource ID for negative button text.
     *
     * @return New instance of AlertDialogFragment
     */
    public static AlertDialogFragment newInstance( int titleResource, int messageResource, int positiveResource, int negativeResource, int neutralResource )
    {
        AlertDialogFragment f = new AlertDialogFragment();

        //  Pass parameters into the arguments bundle.
        Bundle args = new Bundle( 5 );
        args.putInt( "titleResource", titleResource );
        args.putInt( "messageResource", messageResource );
        args.putBoolean( "showCancel", negativeResource != 0 );
        args.putInt( "positiveResource", positiveResource );
        args.putInt( "negativeResource", negativeResource );
        args.putInt( "neutralResource", neutralResource );
        f.setArguments( args );

        return( f );
    }

    /**
     * Factory method that creates a new instance of AlertDialogFragment.
     *
     * @param messageString    Message to display.
     *
     * @return New instance of AlertDialogFragment
     */
    public static AlertDialogFragment newInstance( String messageString, boolean show_cancel_button )
    {
        return( newInstance( null, messageString, show_cancel_button ) );
    }

    /**
     * Factory method that creates a new instance of AlertDialogFragment.
     *
     * @param titleString        Title to display.
     * @param messageString      Message to display.
     *
     * @return New instance of AlertDialogFragment
     */
    public static AlertDialogFragment newInstance( String titleString, String messageString, boolean show_cancel_button )
    {
        AlertDialogFragment f = new AlertDialogFragment();

        Bundle args = new Bundle( 3 );
        args.putString( "titleString", titleString );
        args.putString( "messageString", messageString );
        args.putBoolean( "showCancel", show_cancel_button );
        f.setArguments( args );

        return( f );
    }

    /**
     * Factory method that creates a new instance of AlertDialogFragment.
     *
     * @param messageString      Message to display.
     * @param positive_string    String for positive button
     * @param negative_string    String for negative button
     *
     * @return New instance of AlertDialogFragment
     */
    public static AlertDialogFragment newInstance( String messageString, String positive_string, String negative_string)
    {
        AlertDialogFragment f = new AlertDialogFragment();

        Bundle args = new Bundle( 3 );
        args.putString( "messageString", messageString );
        args.putString( "positiveString", positive_string );
        args.putString( "negativeString", negative_string );
        f.setArguments( args );

        return( f );
    }


    /**
     * Builds the dialog from the arguments set by the factory method.
     *
     * @param savedInstanceState    Unused.
     *
     * @return New instance of Dialog.
     */
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Bundle  args                = getArguments();
        int     titleResource       = 0;
        String  titleString         = null;
        int     messageResource     = 0;
        String  messageString       = null;
        String  positiveString      = null;
        String  negativeString      = null;
        boolean showCancel          = false;
        int     positiveResource    = android.R.string.ok;
        int     negativeResource    = android.R.string.cancel;
        int     neutralResource     = 0;

        if( null == args )
        {
            throw new IllegalArgumentException( "missing arguments" );
        }
        titleResource   = args.getInt( "titleResource" );
        titleString     = args.getString( "titleString" );
        messageResource = args.getInt( "messageResource" );
        messageString   = args.getString( "messageString" );
        positiveString  = args.getString( "positiveString" );
        negativeString  = args.getString( "negativeString" );
        showCancel      = args.getBoolean( "showCancel" );

        positiveResource= args.getInt( "positiveResource", positiveResource );
        if( positiveResource == 0 )
        {
            positiveResource = android.R.string.ok;
        }

        Context context;
        if( getTheme() == 0 )
        {
            context = getContext();
        }
        else
        {
            context = new ContextThemeWrapper( getContext(), getTheme() );
        }

        if( null == context )
        {
            throw new RuntimeException( "missing context" );
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        if( null != positiveString && !positiveString.isEmpty() )
        {
            builder.setPositiveButton( positiveString, ( dialogInterface1, i ) -> {
                if( _listener != null )
                {
                    _listener.onAlertDialogPositiveButton( this );
                }
                else
                {
                    dismiss();
                }
            });
        }
        else
        {
            builder.setPositiveButton( positiveResource, ( dialogInterface1, i ) -> {
                if( _listener != null )
                {
                    _listener.onAlertDialogPositiveButton( this );
                }
                else
                {
                    dismiss();
                }
            });
        }

        if( null != titleString )
        {
            builder.setTitle( titleString );
        }
        else if( titleResource != 0 )
        {
            builder.setTitle( titleResource );
        }

        if( null != messageString )
        {
            builder.setMessage( messageString );
        }
        else if( messageResource != 0 )
        {
            builder.setMessage( messageResource );
        }

        if( null != negativeString && !negativeString.isEmpty() )
        {
            builder.setNegativeButton( negativeString, ( dialogInterface1, i ) -> {
                if( _listener != null )
                {
                    _listener.onAlertDialogNegativeButton(this);
                }
                else
                {
                    dismiss();
                }
            });
        }
        else if( showCancel )
        {
            negativeResource = args.getInt( "negativeResource", negativeResource );
            builder.setNegativeButton( negativeResource, ( dialogInterface1, i ) -> {
                if( _listener != null )
                {
                    _listener.onAlertDialogNegativeButton( this );
                }
                else
                {
                    dismiss();
                }
            });
        }

        neutralResource = args.getInt( "neutralResource" );
        if( neutralResource != 0 )
        {
            builder.setNeutralButton( neutralResource, ( dialogInterface1, i ) -> {
                if( _listener != null )
                {
                    _listener.onAlertDialogNeutralButton( this );
                }
                else
                {
                    dismiss();
                }
            });
        }

        // Create the AlertDialog object and return it.
        return( builder.create() );
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        if( _cancelListener != null )
        {
            _cancelListener.onCancelled( this );
        }
    }

    public void setAlertDialogFragmentListener( AlertDialogFragmentListener listener )
    {
        _listener = listener;
    }

    @SuppressWarnings("unused")
    public void setAlertDialogFragmentCancelListener( AlertDialogFragmentCancelListener listener )
    {
        _cancelListener = listener;
    }
}
