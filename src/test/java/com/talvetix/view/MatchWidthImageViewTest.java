/*
 * Checks under Robolectric that MatchWidthImageView takes its height from an exact width by the
 * image's aspect ratio, and that a maximum height caps it and narrows the width to keep that
 * ratio.
 */
package com.talvetix.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class MatchWidthImageViewTest
{
    @Test
    public void heightFollowsTheWidthByTheImagesRatioUpToTheMaximum()
    {
        // A ShapeDrawable with set intrinsic sizes gives a 2:1 image with no bitmap.
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth( 200 );
        image.setIntrinsicHeight( 100 );
        MatchWidthImageView view = new MatchWidthImageView( RuntimeEnvironment.getApplication(), null );
        view.setImageDrawable( image );

        // 400 wide at 2:1 gives 200 high, under the 1000 limit.
        view.measure( MeasureSpec.makeMeasureSpec( 400, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( 1000, MeasureSpec.AT_MOST ) );
        assertEquals( 400, view.getMeasuredWidth() );
        assertEquals( 200, view.getMeasuredHeight() );

        view.setMaxHeight( 100 );
        // A 100 cap gives 100 × 2 = 200 wide, despite the exact 400.
        view.measure( MeasureSpec.makeMeasureSpec( 400, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( 1000, MeasureSpec.AT_MOST ) );
        assertEquals( 200, view.getMeasuredWidth() );
        assertEquals( 100, view.getMeasuredHeight() );
    }
}
