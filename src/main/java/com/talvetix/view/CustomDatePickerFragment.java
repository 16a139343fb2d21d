package com.talvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomDatePickerFragment extends DialogFragment
{
    public enum TimeTravel
    {
        BOTH,
        PAST,
        FUTURE
    }

    private CustomDatePickerListener        _listener;
    private DatePicker                      _datePicker;

    public interface CustomDatePickerListener
    {
        /**
         * Called when the user selects OK
         *
         * @param dialog  the associated dialog
         * @param year    year
         * @param month   month (0-based)
         * @param day     day of month
         */
        void onDateSelected( CustomDatePickerFragment dialog, int year, int month, int day );

        /**
         * Called when the dialog is cancelled
         *
         * @param dialog    dialog that was cancelled
         */
        void onCancelled( CustomDatePickerFragment dialog );

        void onNegativeButtonClick( CustomDatePickerFragment dialog );
    }

    /**
     * Factory method that creates a new instance of CustomDatePickerFragment.
     *
     * @param titleResource   String resource for title
     * @param year            Set year
     * @param month           Set month (0-based)
     * @param day             Set day
     * @param timeTravel      Dates that may be picked: past, future or both
     * @return                New instance of CustomDatePickerFragment
     */
    public static CustomDatePickerFragment newInstance( int titleResource, int year, int month, int day, TimeTravel timeTravel )
    {
        CustomDatePickerFragment f = new CustomDatePickerFragment();

        Bundle args = new Bundle( 5 );
        args.putInt( "title", titleResource );
        args.putInt( "year", year );
        args.putInt( "month", month );
        args.putInt( "day", day );
        args.putString( "greatScott", timeTravel.name() );
        f.setArguments( args );

        return( f );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Bundle      args = getArguments();
        int         year = args.getInt( "year" );
        int         month = args.getInt( "month" );
        int         day = args.getInt( "day" );
        int         title = args.getInt( "title" );
        int         positive = args.getInt( "positiveResource" );
        int         negative = args.getInt( "negativeResource" );
        int         theme = args.getInt( "theme" );
        Context     context;
        TimeTravel  timeTravel;

        if( theme == 0 )
        {
            theme = getTheme();
        }

        //
        //  Set the TimeTravel value to one of the enum if it is set, or set it to "BOTH" if not.
        //
        String greatScott = args.getString( "greatScott" );
        if( null == greatScott )
        {
            timeTravel = TimeTravel.BOTH;
        }
        else
        {
            timeTravel = TimeTravel.valueOf( greatScott );
        }

        if( positive == 0 )
        {
            positive = android.R.string.ok;
        }
        if( negative == 0 )
        {
            negative = android.R.string.cancel;
        }

        if( theme == 0 )
        {
            context = getContext();
        }
        else
        {
            context = new ContextThemeWrapper( getContext(), theme );
        }

        _datePicker = new DatePicker( context );
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
        {
            _datePicker.setSpinnersShown( true );
            _datePicker.setCalendarViewShown( true );
        }
        _datePicker.init( year, month, day, null );

        //
        //  Now check if we need to set the max or min date of the DatePicker
        //
        if( timeTravel != TimeTravel.BOTH )
        {
            Calendar now = Calendar.getInstance();

            //
            //  Build the date passed in the arguments to compare it with the "time travel" setting.
            //
            Calendar userSpecifiedDate = new GregorianCalendar( year, month, day );

            if( timeTravel == TimeTravel.PAST )
            {
                //
                //  Can't pick a date in the future, so make the max date = today.
                //  (BUT if the user specified a date AFTER today, clamp to that date.)
                //
                if( userSpecifiedDate.after( now ) )
                {
                    _datePicker.setMaxDate( userSpecifiedDate.getTimeInMillis() );
                }
                else
                {
                    _datePicker.setMaxDate( now.getTimeInMillis() );
                }
            }
            else
            {
                //
                //  Can't pick a date in the past, so make the min date today.
                //  (BUT if the user specified a date BEFORE today, clamp to that date.)
                //
                if( userSpecifiedDate.before( now ) )
                {
                    _datePicker.setMinDate( userSpecifiedDate.getTimeInMillis() );
                }
                else
                {
                    _datePicker.setMinDate( now.getTimeInMillis() );
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( context )
            .setView( _datePicker )
            .setPositiveButton( positive, new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int whichButton )
                {
                    if( _listener != null )
                    {
                        _listener.onDateSelected( CustomDatePickerFragment.this, _datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDayOfMonth() );
                    }
                }
            } )
            .setNegativeButton( negative, new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int whichButton )
                {
                    if( _listener != null )
                    {
                        _listener.onNegativeButtonClick( CustomDatePickerFragment.this );
                    }
                }
            } );

        if( title != 0 )
        {
            builder.setTitle( title );
        }

        return( builder.create() );
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        if( _listener != null )
        {
            _listener.onCancelled( this );
        }
    }

    public void setCustomDatePickerListener( CustomDatePickerListener listener )
    {
        _listener = listener;
    }
}
