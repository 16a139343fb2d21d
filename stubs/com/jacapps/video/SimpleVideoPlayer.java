/*
 * Stand-in for com.jacapps.video.SimpleVideoPlayer, the video view of an outside video-ad player library
 * that can't be had here: a plain VideoView that a layout can inflate.
 */
package com.jacapps.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SimpleVideoPlayer extends VideoView {

	public SimpleVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
