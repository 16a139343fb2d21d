/*
 * Shows a platform date picker inside a DialogFragment and passes the chosen date to a registered
 * listener. newInstance stores the title resource and starting date in the arguments Bundle.
 * onCreateDialog reads them back, fills zero fields from today's date and builds the dialog with
 * this fragment as its date callback. onDateSet closes the dialog before forwarding year, month
 * and day. The listener is held only in a field, not in the arguments, so it must be set on each
 * instance that should report a date.
 */
package com.talvetix.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    private DatePickerFragmentListener  _listener;

    public interface DatePickerFragmentListener
    {
        /**
         * Month follows the zero-based numbering of Calendar and DatePickerDialog, so January
         * arrives as 0.
         */
        void onDateSet( int year, int month, int day );
    }

    /**
     * Factory method that creates a new instance of DatePickerFragment.
     *
     * @param strResourceId   String resource for title
     * @param year            Set year
     * @param month           Set month
     * @param day             Set day
     * @return                New instance of DatePickerFragment
     */
    public static DatePickerFragment newInstance( int strResourceId, int year, int month, int day )
    {
        DatePickerFragment f = new DatePickerFragment();

        Bundle args = new Bundle( 4 );
        args.putInt( "titleResource", strResourceId );
        args.putInt( "year", year );
        args.putInt( "month", month );
        args.putInt( "day", day );
        f.setArguments( args );

        return( f );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Bundle  args = getArguments();
        int     title = args.getInt( "titleResource" );
        int     year = args.getInt( "year" );
        int     month = args.getInt( "month" );
        int     day = args.getInt( "day" );

        // Use the current date as the default date in the picker
        final Calendar  c = Calendar.getInstance();
        // Zero means unset. Year and month both zero take the current month, a zero year takes the
        // current year, and a zero day takes today's day of month. A nonzero year with month 0
        // keeps January, so all-zero arguments open on today's date.
        if( year == 0 && month == 0 ) month = c.get( Calendar.MONTH );
        if( year == 0 ) year = c.get( Calendar.YEAR );
        if( day == 0 ) day = c.get( Calendar.DAY_OF_MONTH );

        Context context;
        if( getTheme() == 0 )
        {
            context = getContext();
        }
        else
        {
            context = new ContextThemeWrapper( getContext(), getTheme() );
        }
        final DatePickerDialog dialog = new DatePickerDialog( context, this, year, month, day );
        if( title != 0 )
        {
            dialog.setTitle( title );
        }

        return( dialog );
    }

    @Override
    public void onDateSet( DatePicker view, int year, int month, int day )
    {
        dismiss();
        if( _listener != null )
        {
            _listener.onDateSet( year, month, day );
        }
    }

    public void setDatePickerFragmentListener( DatePickerFragmentListener listener )
    {
        _listener = listener;
    }
}
