/*
 * Exercises the dialog fragments of this package under Robolectric, each shown in a freshly set-up
 * AppCompatActivity with an AppCompat theme. Every test creates a fragment through a factory or
 * constructor and usually attaches listeners that append short strings to _calls. It shows the
 * fragment through the support FragmentManager and drains the main looper. It then presses
 * buttons, taps rows or cancels the dialog, and checks the outcome, often by comparing _calls with
 * the expected sequence. AlertDialog button handling and dismissal go through the main looper, so
 * every interaction is followed by idle before anything is asserted. JUnit makes a new instance
 * per test, so _calls starts empty each time.
 */
package com.talvetix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talvetix.dialoglibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class DialogFragmentsTest
{
    /**
     * Three rows so a test can tap the first, middle or last item and see its index.
     */
    private static final String[] ITEMS = { "zero", "one", "two" };

    /** What the listeners received, in order */
    private final List<String> _calls = new ArrayList<>();

    /**
     * A host activity implementing the drawable provider, so a splash without an image argument
     * can take its picture from the activity.
     */
    public static class SplashActivity extends AppCompatActivity implements SplashDialogFragment.SplashDialogFragmentDrawableProvider
    {
        /**
         * A single instance, so the test can check the splash shows this exact drawable.
         */
        final Drawable _drawable = new ColorDrawable( Color.RED );

        @Override
        public Drawable getSplashDialogFragmentDrawable()
        {
            return( _drawable );
        }
    }

    private static <T extends AppCompatActivity> T activity( Class<T> activityClass )
    {
        // The theme is set on the instance before setup runs onCreate, because AppCompatActivity
        // and its dialogs require an AppCompat theme.
        ActivityController<T> controller = Robolectric.buildActivity( activityClass );
        controller.get().setTheme( androidx.appcompat.R.style.Theme_AppCompat );
        return( controller.setup().get() );
    }

    private static <T extends Dialog> T show( DialogFragment fragment )
    {
        // Shows the fragment in a new plain AppCompatActivity; the caller picks the expected
        // dialog type through T.
        return( show( activity( AppCompatActivity.class ), fragment ) );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Dialog> T show( FragmentActivity activity, DialogFragment fragment )
    {
        // show commits the transaction asynchronously, so the dialog exists only after idle. The
        // unchecked cast to T fails with ClassCastException at the call site if the dialog is of
        // another type.
        fragment.show( activity.getSupportFragmentManager(), "dialog" );
        idle();
        return( (T) fragment.getDialog() );
    }

    private static void idle()
    {
        shadowOf( Looper.getMainLooper() ).idle();
    }

    private static void press( Dialog dialog, int button )
    {
        // A fragment may build either the AppCompat or the framework AlertDialog, and the two
        // getButton methods are unrelated, so each type is cast separately.
        if( dialog instanceof AlertDialog )
        {
            ( (AlertDialog) dialog ).getButton( button ).performClick();
        }
        else
        {
            ( (android.app.AlertDialog) dialog ).getButton( button ).performClick();
        }
        // The button's listener and the dismissal are posted, so they have run only after this
        // idle.
        idle();
    }

    private static void tap( AlertDialog dialog, int position )
    {
        ListView list = dialog.getListView();
        // performItemClick with a null view still reaches the list's item click listener, with the
        // position also given as the row id.
        list.performItemClick( null, position, position );
        idle();
    }

    private static String text( Dialog dialog, int id )
    {
        // Reads a TextView inside the dialog by id; a missing view gives a NullPointerException.
        return( ( (TextView) dialog.findViewById( id ) ).getText().toString() );
    }

    @SuppressWarnings( "unchecked" )
    private static <T> T custom( AlertDialog dialog )
    {
        // Returns the first child of the AppCompat custom frame, where the date picker, progress
        // bar and text field are placed.
        return( (T) ( (android.view.ViewGroup) dialog.findViewById( androidx.appcompat.R.id.custom ) ).getChildAt( 0 ) );
    }

    // AlertDialogFragment

    private AlertDialogFragment.AlertDialogFragmentListener alertListener()
    {
        // Each button records one word, so a test can see which callback fired and in what order.
        return( new AlertDialogFragment.AlertDialogFragmentListener()
        {
            @Override
            public void onAlertDialogPositiveButton( AlertDialogFragment dialog )
            {
                _calls.add( "positive" );
            }

            @Override
            public void onAlertDialogNegativeButton( AlertDialogFragment dialog )
            {
                _calls.add( "negative" );
            }
        } );
    }

    @Test
    public void alertShowsItsTextsAndButtonsCallTheListener()
    {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance( "Title", "Message", true );
        fragment.setAlertDialogFragmentListener( alertListener() );
        AlertDialog dialog = show( fragment );

        assertEquals( "Title", text( dialog, androidx.appcompat.R.id.alertTitle ) );
        assertEquals( "Message", text( dialog, android.R.id.message ) );
        press( dialog, DialogInterface.BUTTON_POSITIVE );
        // A fresh fragment is needed because pressing a button dismisses the first dialog.
        fragment = AlertDialogFragment.newInstance( "Title", "Message", true );
        fragment.setAlertDialogFragmentListener( alertListener() );
        press( show( fragment ), DialogInterface.BUTTON_NEGATIVE );
        // The order in _calls shows each button reached its own callback.
        assertEquals( Arrays.asList( "positive", "negative" ), _calls );
    }

    @Test
    public void alertTextsFromResourcesAndDefaultsDismiss()
    {
        // Resource ids for the title, message and three button labels. The last id labels the
        // neutral button, as the asserts show.
        AlertDialogFragment fragment = AlertDialogFragment.newInstance( android.R.string.dialog_alert_title, R.string.video_player_error_during_playback,
                android.R.string.yes, android.R.string.no, android.R.string.untitled );
        fragment.setAlertDialogFragmentListener( alertListener() );
        AlertDialog dialog = show( fragment );

        assertEquals( dialog.getContext().getString( android.R.string.dialog_alert_title ), text( dialog, androidx.appcompat.R.id.alertTitle ) );
        assertEquals( dialog.getContext().getString( R.string.video_player_error_during_playback ), text( dialog, android.R.id.message ) );
        assertEquals( dialog.getContext().getString( android.R.string.untitled ), dialog.getButton( DialogInterface.BUTTON_NEUTRAL ).getText().toString() );
        // The listener has no neutral callback: the neutral button only dismisses and records
        // nothing.
        press( dialog, DialogInterface.BUTTON_NEUTRAL );
        assertFalse( dialog.isShowing() );
        assertTrue( _calls.isEmpty() );

        // Without a listener a button dismisses
        fragment = AlertDialogFragment.newInstance( "Message", true );
        dialog = show( fragment );
        press( dialog, DialogInterface.BUTTON_POSITIVE );
        assertFalse( dialog.isShowing() );
        // The fragment is removed from its manager as well, not just the dialog hidden.
        assertFalse( fragment.isAdded() );
    }

    @Test
    public void alertCancelReachesTheCancelListener()
    {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance( "Message", false );
        // Cancelling goes to the separate cancel listener rather than to either button callback.
        fragment.setAlertDialogFragmentCancelListener( dialog -> _calls.add( "cancelled" ) );
        // Cancelling the dialog directly, as back would, reaches that listener once the looper has
        // run.
        show( fragment ).cancel();
        idle();

        assertEquals( Arrays.asList( "cancelled" ), _calls );
    }

    // CustomDatePickerFragment

    private CustomDatePickerFragment.CustomDatePickerListener dateListener()
    {
        return( new CustomDatePickerFragment.CustomDatePickerListener()
        {
            @Override
            public void onDateSelected( CustomDatePickerFragment dialog, int year, int month, int day )
            {
                // Records year-month-day with the raw month, which Calendar counts from zero.
                _calls.add( year + "-" + month + "-" + day );
            }

            @Override
            public void onCancelled( CustomDatePickerFragment dialog )
            {
                _calls.add( "cancelled" );
            }

            @Override
            public void onNegativeButtonClick( CustomDatePickerFragment dialog )
            {
                _calls.add( "negative" );
            }
        } );
    }

    private static DatePicker customDatePicker( int year, CustomDatePickerFragment.TimeTravel timeTravel )
    {
        // Shows a CustomDatePickerFragment starting on March 3 of the given year and returns its
        // DatePicker from the custom frame.
        return( custom( show( CustomDatePickerFragment.newInstance( 0, year, Calendar.MARCH, 3, timeTravel ) ) ) );
    }

    /**
     * Compares only the year and day of year with now, since the limit carries a time of day the
     * test cannot predict.
     */
    private static void assertToday( long millis )
    {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis( millis );
        Calendar now = Calendar.getInstance();
        assertEquals( now.get( Calendar.YEAR ), date.get( Calendar.YEAR ) );
        assertEquals( now.get( Calendar.DAY_OF_YEAR ), date.get( Calendar.DAY_OF_YEAR ) );
    }

    @Test
    public void customDatePickerPassesTheShownDateOnOk()
    {
        // May is month 4 in Calendar, so OK on 17 May 2020 records "2020-4-17".
        CustomDatePickerFragment fragment = CustomDatePickerFragment.newInstance( 0, 2020, Calendar.MAY, 17, CustomDatePickerFragment.TimeTravel.BOTH );
        fragment.setCustomDatePickerListener( dateListener() );
        press( show( fragment ), DialogInterface.BUTTON_POSITIVE );

        assertEquals( Arrays.asList( "2020-4-17" ), _calls );
    }

    @Test
    public void customDatePickerIsLimitedToThePastOrTheFuture()
    {
        int thisYear = Calendar.getInstance().get( Calendar.YEAR );
        // PAST caps the picker at today and FUTURE floors it at today. Each case starts on a date
        // inside its allowed range.
        assertToday( customDatePicker( thisYear - 1, CustomDatePickerFragment.TimeTravel.PAST ).getMaxDate() );
        assertToday( customDatePicker( thisYear + 1, CustomDatePickerFragment.TimeTravel.FUTURE ).getMinDate() );

        // Under PAST a date after today raises the max date to it
        DatePicker picker = customDatePicker( thisYear + 1, CustomDatePickerFragment.TimeTravel.PAST );
        // Starting a year ahead under PAST, the max date moves out to that year, and the picker
        // keeps the start year instead of clamping back.
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis( picker.getMaxDate() );
        assertEquals( thisYear + 1, max.get( Calendar.YEAR ) );
        assertEquals( thisYear + 1, picker.getYear() );
    }

    @Test
    public void customDatePickerNegativeAndCancelReachTheListener()
    {
        CustomDatePickerFragment fragment = CustomDatePickerFragment.newInstance( 0, 2020, Calendar.MAY, 17, CustomDatePickerFragment.TimeTravel.BOTH );
        fragment.setCustomDatePickerListener( dateListener() );
        // The negative button reaches onNegativeButtonClick and a direct cancel reaches
        // onCancelled, recorded in that order.
        press( show( fragment ), DialogInterface.BUTTON_NEGATIVE );

        fragment = CustomDatePickerFragment.newInstance( 0, 2020, Calendar.MAY, 17, CustomDatePickerFragment.TimeTravel.BOTH );
        fragment.setCustomDatePickerListener( dateListener() );
        show( fragment ).cancel();
        idle();

        assertEquals( Arrays.asList( "negative", "cancelled" ), _calls );
    }

    // DatePickerFragment

    private String datePicked( int year, int month, int day )
    {
        DatePickerFragment fragment = DatePickerFragment.newInstance( 0, year, month, day );
        fragment.setDatePickerFragmentListener( ( y, m, d ) -> _calls.add( y + "-" + m + "-" + d ) );
        press( show( fragment ), DialogInterface.BUTTON_POSITIVE );
        // remove(0) returns the single entry and leaves _calls empty for the next call.
        return( _calls.remove( 0 ) );
    }

    @Test
    public void datePickerGivesTheDateSetToTheListener()
    {
        // January is month 0, so the result is "2025-0-10".
        assertEquals( "2025-0-10", datePicked( 2025, Calendar.JANUARY, 10 ) );

        Calendar now = Calendar.getInstance();
        // All-zero arguments open the picker on today, so OK returns the current date in the same
        // year-month-day form.
        assertEquals( now.get( Calendar.YEAR ) + "-" + now.get( Calendar.MONTH ) + "-" + now.get( Calendar.DAY_OF_MONTH ), datePicked( 0, 0, 0 ) );
    }

    // ErrorDialogFragment

    @Test
    public void errorDialogShowsTheGivenDialogAndReportsCancel()
    {
        AppCompatActivity activity = activity( AppCompatActivity.class );
        // ErrorDialogFragment wraps a Dialog built by the caller, and getDialog returns that same
        // instance once shown.
        Dialog given = new AlertDialog.Builder( activity ).setMessage( "Error" ).create();
        ErrorDialogFragment fragment = ErrorDialogFragment.newInstance( given, dialog -> _calls.add( "cancelled" ) );

        assertSame( given, show( activity, fragment ) );
        assertTrue( given.isShowing() );
        given.cancel();
        idle();
        assertEquals( Arrays.asList( "cancelled" ), _calls );

        // After recreate, the fragment the manager restores under the "dialog" tag holds no
        // dialog.
        ActivityController<FragmentActivity> restored = Robolectric.buildActivity( FragmentActivity.class ).setup();
        show( restored.get(), ErrorDialogFragment.newInstance( new Dialog( restored.get() ), null ) );
        restored.recreate();
        idle();
        assertNull( ( (DialogFragment) restored.get().getSupportFragmentManager().findFragmentByTag( "dialog" ) ).getDialog() );
    }

    // ListDialogFragment

    private ListDialogFragment.ListDialogFragmentListener2 listListener()
    {
        // Each callback records its own word plus the row index where there is one.
        return( new ListDialogFragment.ListDialogFragmentListener2()
        {
            @Override
            public void onListItemSelected( ListDialogFragment fragment, int which )
            {
                _calls.add( "item " + which );
            }

            @Override
            public void onListDialogNegativeButton( ListDialogFragment fragment )
            {
                _calls.add( "negative" );
            }

            @Override
            public void onListDialogPositiveButton( ListDialogFragment fragment )
            {
                _calls.add( "positive" );
            }
        } );
    }

    @Test
    public void listGivesTheTappedItem()
    {
        // Taps are by position, so tapping row 2 delivers index 2.
        ListDialogFragment fragment = ListDialogFragment.newInstance( 0, ITEMS, false );
        fragment.setListDialogFragmentListener( ( f, which ) -> _calls.add( "item " + which ) );
        tap( show( fragment ), 2 );

        assertEquals( Arrays.asList( "item 2" ), _calls );
    }

    @Test
    public void multipleChoiceListGivesTheCheckedItemsOnOk()
    {
        // Rows 0 and 2 start checked. Tapping 0 unchecks it and tapping 1 checks it, so OK reports
        // 2 then 1: kept initial checks first, then new ones in tap order.
        ListDialogFragment fragment = ListDialogFragment.newMultiChoiceInstance( 0, ITEMS, new boolean[] { true, false, true }, false );
        List<Integer> selected = new ArrayList<>();
        fragment.setListDialogFragmentMultiChoiceListener( ( f, items ) -> selected.addAll( items ) );
        AlertDialog dialog = show( fragment );
        tap( dialog, 0 );
        tap( dialog, 1 );
        press( dialog, DialogInterface.BUTTON_POSITIVE );

        assertEquals( Arrays.asList( 2, 1 ), selected );
    }

    @Test
    public void singleChoiceListGivesTheCheckedItemOnOkOrAtOnce()
    {
        // With the fourth argument false, a tap only moves the check and the listener waits for
        // OK. With it true, the tap reports at once and closes the dialog.
        ListDialogFragment fragment = ListDialogFragment.newSingleChoiceInstance( 0, ITEMS, 0, false, false );
        fragment.setListDialogFragmentListener( ( f, which ) -> _calls.add( "item " + which ) );
        AlertDialog dialog = show( fragment );
        tap( dialog, 1 );
        assertTrue( _calls.isEmpty() );
        press( dialog, DialogInterface.BUTTON_POSITIVE );

        fragment = ListDialogFragment.newSingleChoiceInstance( 0, ITEMS, 0, true, false );
        fragment.setListDialogFragmentListener( ( f, which ) -> _calls.add( "item " + which ) );
        dialog = show( fragment );
        tap( dialog, 2 );
        assertFalse( dialog.isShowing() );

        assertEquals( Arrays.asList( "item 1", "item 2" ), _calls );
    }

    @Test
    public void listNegativeGoesToTheCancelListenerElseToListener2()
    {
        // With a cancel listener set, the negative button goes there. Without one, it goes to
        // Listener2's negative callback.
        ListDialogFragment fragment = ListDialogFragment.newInstance( 0, ITEMS, true );
        fragment.setListDialogFragmentListener( listListener() );
        fragment.setListDialogCancelListener( f -> _calls.add( "cancel listener" ) );
        press( show( fragment ), DialogInterface.BUTTON_NEGATIVE );

        fragment = ListDialogFragment.newInstance( 0, ITEMS, true );
        fragment.setListDialogFragmentListener( listListener() );
        press( show( fragment ), DialogInterface.BUTTON_NEGATIVE );

        assertEquals( Arrays.asList( "cancel listener", "negative" ), _calls );
    }

    // ProgressDialogFragment

    @Test
    public void progressIsSetBeforeAndWhileShownAndCancelReachesTheListener()
    {
        // Max and progress set before showing are applied when the bar is created. Calls made
        // while it shows update the live bar directly.
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance( android.R.string.untitled );
        fragment.setProgressDialogFragmentListener( dialog -> _calls.add( "cancelled" ) );
        fragment.setMax( 50 );
        fragment.setProgress( 10 );
        AlertDialog dialog = show( fragment );
        ProgressBar bar = custom( dialog );

        assertEquals( dialog.getContext().getString( android.R.string.untitled ), text( dialog, androidx.appcompat.R.id.alertTitle ) );
        assertEquals( 50, bar.getMax() );
        assertEquals( 10, bar.getProgress() );

        fragment.setMax( 200 );
        fragment.setProgress( 150 );
        assertEquals( 200, bar.getMax() );
        assertEquals( 150, bar.getProgress() );
        fragment.setIndeterminate( true );
        assertTrue( bar.isIndeterminate() );

        // Cancelling reaches the progress listener after the looper runs.
        dialog.cancel();
        idle();
        assertEquals( Arrays.asList( "cancelled" ), _calls );
    }

    // SplashDialogFragment

    private static SplashDialogFragment splash( Bundle args )
    {
        // Every splash gets a blue background through the backgroundColor argument; callers add
        // the other arguments.
        SplashDialogFragment fragment = new SplashDialogFragment();
        args.putInt( "backgroundColor", Color.BLUE );
        fragment.setArguments( args );
        return( fragment );
    }

    @Test
    public void splashShowsTheImageFromItsArgumentsOrTheActivity()
    {
        Bundle args = new Bundle();
        // An imageResource argument supplies the picture directly.
        args.putInt( "imageResource", R.drawable.browser_video_poster );
        SplashDialogFragment fragment = splash( args );
        Dialog dialog = show( fragment );

        assertTrue( dialog.isShowing() );
        // The splash is not cancelable by the user.
        assertFalse( fragment.isCancelable() );
        assertEquals( Color.BLUE, ( (ColorDrawable) fragment.requireView().getBackground() ).getColor() );
        assertNotNull( ( (ImageView) fragment.requireView().findViewById( R.id.splashImage ) ).getDrawable() );

        // With no imageResource, the picture comes from the SplashActivity provider.
        SplashActivity activity = activity( SplashActivity.class );
        fragment = splash( new Bundle() );
        show( activity, fragment );
        assertSame( activity._drawable, ( (ImageView) fragment.requireView().findViewById( R.id.splashImage ) ).getDrawable() );
    }

    @Test
    public void splashShowsTheLoadingTextInItsColour()
    {
        Bundle args = new Bundle();
        args.putInt( "imageResource", R.drawable.browser_video_poster );
        // loadingColor tints the loading text, which shows the library's loading string.
        args.putInt( "loadingColor", Color.GREEN );
        SplashDialogFragment fragment = splash( args );
        show( fragment );
        TextView loading = fragment.requireView().findViewById( R.id.dialogSplashLoading );

        assertEquals( fragment.getString( R.string.dialog_splash_loading ), loading.getText().toString() );
        assertEquals( Color.GREEN, loading.getCurrentTextColor() );
    }

    // TextDialogFragment

    private TextDialogFragment.TextDialogFragmentListener2 textListener()
    {
        // The overload of onTextDialogCancelled with text records "negative", as the negative
        // button passes the typed text. The plain overload records a cancel.
        return( new TextDialogFragment.TextDialogFragmentListener2()
        {
            @Override
            public void onTextDialogNeutral( TextDialogFragment sender, String newString )
            {
                _calls.add( "neutral " + newString );
            }

            @Override
            public void onTextDialogCancelled( TextDialogFragment sender, String newString )
            {
                _calls.add( "negative " + newString );
            }

            @Override
            public void onTextDialogComplete( TextDialogFragment sender, String newString )
            {
                _calls.add( "complete " + newString );
            }

            @Override
            public void onTextDialogCancelled( TextDialogFragment sender )
            {
                _calls.add( "cancelled" );
            }
        } );
    }

    @Test
    public void textDialogReturnsTheTypedText()
    {
        EditText[] configured = new EditText[1];
        // The configurator receives the EditText before the dialog shows, and that same field is
        // the dialog's custom view.
        TextDialogFragment fragment = TextDialogFragment.newInstance( android.R.string.untitled, R.string.video_player_error_during_playback,
                android.R.string.ok, android.R.string.cancel )
                .setConfigurator( ( sender, field ) -> configured[0] = field )
                .setListener( textListener() );
        AlertDialog dialog = show( fragment );

        assertSame( configured[0], custom( dialog ) );
        assertEquals( dialog.getContext().getString( R.string.video_player_error_during_playback ), text( dialog, android.R.id.message ) );
        // Whatever is in the field when OK is pressed is passed to onTextDialogComplete.
        configured[0].setText( "hello" );
        press( dialog, DialogInterface.BUTTON_POSITIVE );
        assertEquals( Arrays.asList( "complete hello" ), _calls );
    }

    @Test
    public void textDialogListener2GetsTheTextOnNegativeAndNeutral()
    {
        TextDialogFragment fragment = TextDialogFragment.newInstance( "Name" ).setListener( textListener() );
        AlertDialog dialog = show( fragment );
        ( (EditText) custom( dialog ) ).setText( "draft" );
        press( dialog, DialogInterface.BUTTON_NEGATIVE );

        fragment = TextDialogFragment.newInstance( "Name" ).setListener( textListener() );
        // An int under "neu" in the arguments, set before showing, adds a neutral button labelled
        // with that string.
        fragment.requireArguments().putInt( "neu", android.R.string.untitled );
        dialog = show( fragment );
        ( (EditText) custom( dialog ) ).setText( "later" );
        press( dialog, DialogInterface.BUTTON_NEUTRAL );

        assertEquals( Arrays.asList( "negative draft", "neutral later" ), _calls );
    }

    // TimePickerFragment

    private String timePicked( TimePickerFragment fragment )
    {
        // Records hour:minute without zero padding, for example "9:5".
        fragment.setTimePickerFragmentListener( ( hour, minute ) -> _calls.add( hour + ":" + minute ) );
        press( show( fragment ), DialogInterface.BUTTON_POSITIVE );
        return( _calls.remove( 0 ) );
    }

    @Test
    public void timePickerGivesTheTimeSetToTheListener()
    {
        // The given 13:45 passes straight through to the listener.
        assertEquals( "13:45", timePicked( TimePickerFragment.newInstance( 0, 13, 45 ) ) );

        // Without hour and minute it starts on now (either side of a minute's turn)
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments( new Bundle() );
        // Reading now both before and after the pick covers a minute boundary passing in between,
        // so either value is accepted.
        String before = now();
        String picked = timePicked( fragment );
        assertTrue( picked, picked.equals( before ) || picked.equals( now() ) );
    }

    private static String now()
    {
        Calendar now = Calendar.getInstance();
        // Uses the same unpadded form as timePicked, on the 24-hour clock.
        return( now.get( Calendar.HOUR_OF_DAY ) + ":" + now.get( Calendar.MINUTE ) );
    }
}
