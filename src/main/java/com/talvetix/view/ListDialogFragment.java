/*
 * Builds an AlertDialog that shows a string list as plain items, single-choice radio items or
 * multi-choice checkboxes, and reports choices and button presses to listeners set through the
 * setters. Each factory records the mode, items and button flags in the arguments Bundle.
 * onCreateDialog reads them back, resets the mode flags and selection state, and registers this
 * fragment as click handler, so the two onClick methods receive item, toggle and button events.
 * Multi-choice toggles update _selectedItems until the positive button sends the list, while
 * single-choice clicks update _selectedItem and either report at once or wait for OK.
 */
package com.talvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog showing a list of items, as a plain, single choice or multiple choice list.
 */
public class ListDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener
{
    private static final String             TAG = "ListDialogFragment";

    /**
     * Receives single item picks; when it also implements ListDialogFragmentListener2, it receives
     * button presses in preference to the item or selection report.
     */
    private ListDialogFragmentListener      _listener;
    private ListDialogFragmentMultiChoiceListener _multiChoiceListener;
    private ListDialogCancelListener        _cancelListener;
    private boolean                         _isMultiChoice;
    private boolean                         _isSingleChoice;
    /**
     * Indices of checked items in multi-choice mode, seeded from the initial checked array and
     * kept in step with each toggle.
     */
    private ArrayList<Integer>              _selectedItems;
    /**
     * Index currently checked in single-choice mode, starting at the factory's checkedItem and
     * replaced on each radio click.
     */
    private int                             _selectedItem;
    private boolean                         _closeOnSelection;

    /**
     * Passed to setCanceledOnTouchOutside; while false, a touch outside the dialog does not cancel
     * it.
     */
    private boolean                         _canceledOnTouchOutside;

    public interface ListDialogFragmentListener
    {
        void onListItemSelected( ListDialogFragment fragment, int which );
    }

    /**
     * Adds button callbacks; onClick tests for this type at run time, so a listener set through
     * setListDialogFragmentListener gets them only if it implements this interface.
     */
    public interface ListDialogFragmentListener2 extends ListDialogFragmentListener
    {
        void onListDialogNegativeButton( ListDialogFragment fragment );
        void onListDialogPositiveButton( ListDialogFragment fragment );
    }

    public interface ListDialogFragmentMultiChoiceListener
    {
        void onListItemsSelected( ListDialogFragment fragment, List<Integer> selectedItems );
    }

    public interface ListDialogCancelListener
    {
        void onCancel( ListDialogFragment fragment );
    }

    /**
     * Constructor has to be empty
     */
    public ListDialogFragment()
    {
        super();
    }

    /**
     * Factory method that creates a new instance of ListDialogFragment.
     *
     * @param titleResource    String resource for title
     * @param items            Array of item descriptions
     * @param showCancel       True to show the Cancel button, false to leave it hidden
     *
     * @return                  New instance of ListDialogFragment
     */
    public static ListDialogFragment newInstance( int titleResource, String[] items, boolean showCancel )
    {
        ListDialogFragment f = new ListDialogFragment();

        Bundle args = new Bundle( 3 );
        args.putInt( "titleResource", titleResource );
        args.putStringArray( "items", items );
        args.putBoolean( "showCancel", showCancel );
        f.setArguments( args );

        return( f );
    }

    /**
     * Factory method that creates a new instance of ListDialogFragment.
     *
     * @param titleResource    String resource for title
     * @param items            Array of item descriptions
     * @param checkedItems     Array of booleans.  True will set the corresponding items to be checked
     * @param showCancel       True to show the Cancel button, false to leave it hidden
     *
     * @return                  New instance of ListDialogFragment
     */
    public static ListDialogFragment newMultiChoiceInstance( int titleResource, String[] items, boolean[] checkedItems, boolean showCancel )
    {
        ListDialogFragment f = new ListDialogFragment();

        Bundle args = new Bundle( 5 );
        args.putInt( "titleResource", titleResource );
        args.putStringArray( "items", items );
        args.putBoolean( "showCancel", showCancel );
        args.putBoolean( "multiChoice", true );
        args.putBooleanArray( "checkedItems", checkedItems );
        f.setArguments( args );

        return( f );
    }

    /**
     * Factory method that creates a new instance of ListDialogFragment.
     *
     * @param titleResource    String resource for title
     * @param items            Array of item descriptions
     * @param checkedItem      Index of the item checked at first
     * @param closeOnSelection True to report the selection and close at once, false to wait for OK
     * @param showCancel       True to show the Cancel button, false to leave it hidden
     *
     * @return                  New instance of ListDialogFragment
     */
    public static ListDialogFragment newSingleChoiceInstance( int titleResource, String[] items, int checkedItem, boolean closeOnSelection, boolean showCancel )
    {
        ListDialogFragment f = new ListDialogFragment();

        Bundle args = new Bundle( 6 );
        args.putInt( "titleResource", titleResource );
        args.putStringArray( "items", items );
        args.putBoolean( "showCancel", showCancel );
        args.putBoolean( "singleChoice", true );
        args.putInt( "checkedItem", checkedItem );
        args.putBoolean( "closeOnSelection", closeOnSelection );
        f.setArguments( args );

        return( f );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Bundle  args = getArguments();

        // Both flags default to false, so an instance from newInstance becomes a plain list whose
        // item clicks report the item index directly.
        _isMultiChoice = args.getBoolean( "multiChoice", false);
        _isSingleChoice = args.getBoolean( "singleChoice", false);
        int titleResource = args.getInt( "titleResource" );
        int messageResource = args.getInt( "messageResource" );

        Log.d( TAG, "onCreateDialog: multiChoice = " + _isMultiChoice);

        Context context;
        Dialog  dialog;

        if( getTheme() == 0 )
        {
            context = getContext();
        }
        else
        {
            context = new ContextThemeWrapper( getContext(), getTheme() );
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        if( _isMultiChoice )
        {
            boolean[] checkedItems = args.getBooleanArray("checkedItems");
            String[] items = args.getStringArray("items");
            _selectedItems = new ArrayList<>( items == null ? 0 : items.length );

            if( checkedItems != null )
            {
                // Seeding with the already-checked indices means pressing OK without touching
                // anything still reports them; checked [false, true, true] starts the list as [1,
                // 2].
                for( int i = 0; i < checkedItems.length; i++ )
                {
                    if( checkedItems[i] )
                    {
                        _selectedItems.add( i );
                    }
                }
            }

            builder.setMultiChoiceItems( items, checkedItems, this )
                    .setPositiveButton(android.R.string.ok, this);
        }
        else if( _isSingleChoice )
        {
            _selectedItem = args.getInt("checkedItem");
            _closeOnSelection = args.getBoolean("closeOnSelection");

            // Radio clicks go to this inner listener, not to onClick below, so each click first
            // records the index. With closeOnSelection it also reports the index and dismisses;
            // otherwise OK later reports the last recorded index.
            builder.setSingleChoiceItems( args.getStringArray( "items" ), _selectedItem, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                     _selectedItem = which;
                     if( _closeOnSelection )
                     {
                         if( null != _listener )
                         {
                             _listener.onListItemSelected(ListDialogFragment.this, which);
                         }
                         dismiss();
                     }
                }
            } );

            // No OK button when closing on selection, since a radio click already ends the dialog.
            if( !_closeOnSelection )
            {
                builder.setPositiveButton(android.R.string.ok, this);
            }
        }
        else
        {
            // Plain items route clicks to onClick with which set to the item index, which is zero
            // or more and so never equals the negative BUTTON_ constants.
            builder.setItems( args.getStringArray( "items" ), this );
        }

        // A title resource wins over a plain "title" string; the message follows the same rule.
        if( titleResource != 0 )
        {
            builder.setTitle( titleResource );
        }
        else if( args.containsKey( "title" ) )
        {
            builder.setTitle( args.getString( "title" ) );
        }

        if( messageResource != 0 )
        {
            builder.setMessage( messageResource );
        }
        else if( args.containsKey( "message" ) )
        {
            builder.setMessage( args.getString( "message" ) );
        }

        if( args.getBoolean( "showCancel" ) )
        {
            builder.setNegativeButton(android.R.string.cancel, this);
        }

        // These run after the mode and Cancel setup, and the builder keeps only the last setter
        // per button, so positiveResource relabels OK and negativeResource relabels Cancel, both
        // still handled by onClick.
        if( args.containsKey( "positiveResource" ) )
        {
            int text = args.getInt( "positiveResource" );
            builder.setPositiveButton( text, this );
        }

        if( args.containsKey( "negativeResource" ) )
        {
            int text = args.getInt( "negativeResource" );
            builder.setNegativeButton( text, this );
        }

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside( _canceledOnTouchOutside );

        return( dialog );
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        Log.d( TAG, "onCancel" );
        super.onCancel( dialog );

        if( null != _cancelListener )
        {
            _cancelListener.onCancel( this );
        }
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        if( which == DialogInterface.BUTTON_NEGATIVE )
        {
            if( null != _cancelListener )
            {
                _cancelListener.onCancel( this );
            }
            else if( _listener instanceof ListDialogFragmentListener2 )
            {
                ListDialogFragmentListener2 listener = (ListDialogFragmentListener2) _listener;
                listener.onListDialogNegativeButton( this );
            }
        }
        else if( _listener instanceof ListDialogFragmentListener2 && which == DialogInterface.BUTTON_POSITIVE )
        {
            ListDialogFragmentListener2 listener = (ListDialogFragmentListener2) _listener;
            listener.onListDialogPositiveButton( this );
        }
        else if( _isMultiChoice )
        {
            if( null != _multiChoiceListener )
            {
                _multiChoiceListener.onListItemsSelected( this, _selectedItems);
            }
        }
        else if( _isSingleChoice )
        {
            if( _listener != null )
            {
                _listener.onListItemSelected(this, _selectedItem );
            }
        }
        else
        {
            if( null != _listener )
            {
                _listener.onListItemSelected( this, which );
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked )
    {
        if( isChecked )
        {
            _selectedItems.add( which );
        }
        else
        {
            _selectedItems.remove( Integer.valueOf( which ) );
        }
    }

    /**
     * Setters only assign fields; a listener left null makes its matching events go unreported.
     */
    public void setListDialogFragmentListener( ListDialogFragmentListener l )
    {
        _listener = l;
    }

    public void setListDialogFragmentMultiChoiceListener( ListDialogFragmentMultiChoiceListener l )
    {
        _multiChoiceListener = l;
    }

    public void setListDialogCancelListener( ListDialogCancelListener l )
    {
        _cancelListener = l;
    }
}
