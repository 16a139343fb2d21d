package com.talvetix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MatchWidthImageView extends AppCompatImageView
{
    private Integer _maxHeight;
    private Integer _maxWidth;

    public MatchWidthImageView( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public MatchWidthImageView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );

        if( null == _maxWidth )
        {
            _maxWidth = Integer.MAX_VALUE;
        }
        if( null == _maxHeight )
        {
            _maxHeight = Integer.MAX_VALUE;
        }
    }

    @Override
    public void setMaxHeight( int maxHeight )
    {
        super.setMaxHeight( maxHeight );

        _maxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth( int maxWidth )
    {
        super.setMaxWidth( maxWidth );

        _maxWidth = maxWidth;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        //
        //  Get width and height from the measure specs before processing
        //
        Drawable    drawable = getDrawable();
        int         width = MeasureSpec.getSize( widthMeasureSpec );
        int         height = MeasureSpec.getSize( heightMeasureSpec );

        //
        //  Ensure that the width does not exceed max width (if specified)
        //
        width = Math.min( width, _maxWidth );

        //
        //  Initialize to max height (if specified)
        //
        height = Math.min( height, _maxHeight );

        //
        //  Proceed if there is an image to display
        //
        if( drawable != null )
        {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            if( intrinsicWidth == 0 )
            {
                //
                //  Width is zero, so height has to be zero!
                //
                height = 0;
            }
            else
            {
                //
                //  Calculate height to width ratio
                //
                float ratio = (float) intrinsicHeight / (float) intrinsicWidth;

                //
                //  Calculate height by ratio.
                //
                height = (int) ( ( width * ratio ) );

                //
                //  Ensure that the height does not exceed the max height (if specified)
                //
                if( height > _maxHeight )
                {
                    //
                    //  Clamp height to max
                    //
                    height = _maxHeight;

                    //
                    //  Calculate new width via ratio
                    //
                    width = (int) ( height/ratio );
                }
            }
        }

        setMeasuredDimension( width, height );
    }
}
