package com.talvetix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.talvetix.webactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void opensTheUrlOfTheIntentsData() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"));
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

		WebView web = activity.findViewById(R.id.browserWeb);
		assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());
	}
}
