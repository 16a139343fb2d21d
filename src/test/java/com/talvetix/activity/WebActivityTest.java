/*
 * Drives WebActivity under Robolectric through the intent extras it reads and the WebViewClient
 * and WebChromeClient it installs on its WebView. Each test builds the activity from an intent,
 * usually one holding a "link" extra. It then clicks buttons or calls the client callbacks by hand
 * as the WebView would. Results are read from the ShadowWebView, the view states, and the
 * ShadowActivity's result and started intents. Link routing is exercised by registering handlers
 * with the shadow PackageManager and MIME types with the shadow MimeTypeMap before calling
 * shouldOverrideUrlLoading.
 */
package com.talvetix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetix.webactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	private static final String PAGE = "https://example.com/page";

	private static WebActivity start(Intent intent) {
		// setup takes the activity through create, start, resume and visible, so the WebView and
		// its clients are installed before a test reads them.
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static Intent link(String link) {
		// The "link" extra carries either a URL or raw HTML; the HTML-content test covers the
		// second form.
		return new Intent().putExtra("link", link);
	}

	private static ShadowWebView web(Activity activity) {
		// The cast makes shadowOf pick the ShadowWebView overload.
		return shadowOf((WebView) activity.findViewById(R.id.browserWeb));
	}

	/**
	 * Builds a ResolveInfo with package and activity names set, so the shadow PackageManager can
	 * report an app able to handle the intent it is registered for.
	 */
	private static ResolveInfo handler() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = "com.example.handler";
		info.activityInfo.name = "com.example.handler.Handler";
		return info;
	}

	@Test
	public void opensTheUrlOfTheIntentsData() {
		// With no link extra, the data URI of a VIEW intent is loaded as a URL.
		WebActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));

		assertEquals(PAGE, web(activity).getLastLoadedUrl());
	}

	@Test
	public void loadsHtmlContentAndAppliesTheTitleExtras() {
		WebActivity activity = start(link("<p>Hello</p>").putExtra("title", "Help"));

		// HTML given in the link extra is loaded as data with a base URL and the text/html type,
		// not as a URL. The title extra becomes the activity title.
		assertEquals("<p>Hello</p>", web(activity).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", web(activity).getLastLoadDataWithBaseURL().mimeType);
		assertNull(web(activity).getLastLoadedUrl());
		assertEquals("Help", activity.getTitle().toString());
	}

	@Test
	public void browserButtonsGoBackForwardAndClose() {
		WebActivity activity = start(link(PAGE));
		WebView webView = activity.findViewById(R.id.browserWeb);
		ShadowWebView web = shadowOf(webView);
		// Two history entries leave a page to go back to while the current one is the last. After
		// onPageFinished refreshes the arrows, back is selected and forward is not.
		web.pushEntryToHistory(PAGE);
		web.pushEntryToHistory("https://example.com/two");
		web.getWebViewClient().onPageFinished(webView, "https://example.com/two");
		assertTrue(activity.findViewById(R.id.butBrowserLeft).isSelected());
		assertFalse(activity.findViewById(R.id.butBrowserRight).isSelected());

		// Each arrow click calls the matching WebView navigation once, as counted by the shadow.
		activity.findViewById(R.id.butBrowserLeft).performClick();
		assertEquals(1, web.getGoBackInvocations());
		activity.findViewById(R.id.butBrowserRight).performClick();
		assertEquals(1, web.getGoForwardInvocations());

		// The close button returns RESULT_OK and finishes.
		activity.findViewById(R.id.butBrowserX).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stopAndProgressShowWhileAPageLoads() {
		WebActivity activity = start(link(PAGE));
		WebView webView = activity.findViewById(R.id.browserWeb);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		View stop = activity.findViewById(R.id.butBrowserStop);

		// While a page loads, stop is selected and the progress bar visible. On finish, stop is
		// deselected and the bar becomes INVISIBLE rather than GONE.
		client.onPageStarted(webView, PAGE, null);
		assertTrue(stop.isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.prgWeb).getVisibility());

		client.onPageFinished(webView, PAGE);
		assertFalse(stop.isSelected());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.prgWeb).getVisibility());

		// A one-element array lets the anonymous handler record the call from inside. The activity
		// must cancel the HTTP auth request rather than proceed with it.
		final boolean[] cancelled = { false };
		client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, "example.com", "realm");
		assertTrue(cancelled[0]);
	}

	@Test
	public void extraButtonIsShownAndLoadsItsLink() {
		// The buttons bundle maps a link to a view id. An existing view's id is used here so the
		// activity has a view to reveal and wire to that link.
		Bundle buttons = new Bundle();
		buttons.putInt("https://example.com/help", R.id.prgWeb);
		WebActivity activity = start(link(PAGE).putExtra("buttons", buttons));
		View button = activity.findViewById(R.id.prgWeb);

		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals("https://example.com/help", web(activity).getLastLoadedUrl());
	}

	@Test
	public void finishedPageMatchingFinishOnMatchReturns75AndTheUrl() {
		// finishOnMatch holds a URL fragment that each finished page is compared against. The cart
		// URL lacks it, so the activity stays open.
		WebActivity activity = start(link(PAGE).putExtra("finishOnMatch", "https://shop.example/order/success/"));
		WebView webView = activity.findViewById(R.id.browserWeb);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		client.onPageFinished(webView, "https://shop.example/cart");
		assertFalse(activity.isFinishing());

		// A matching URL ends the activity with result code 75 and returns the full finished URL
		// under the finishOnMatch key.
		client.onPageFinished(webView, "https://shop.example/order/success/42");
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(75, shadow.getResultCode());
		assertEquals("https://shop.example/order/success/42", shadow.getResultIntent().getStringExtra("finishOnMatch"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void capturedUrlIsReturnedUnderTheKey() {
		// A URL carrying the captureUrl value is intercepted: shouldOverrideUrlLoading returns
		// true, and the URL comes back with RESULT_OK under the key named by returnValueKey.
		WebActivity activity = start(link(PAGE).putExtra("captureUrl", "testme:").putExtra("returnValueKey", "value"));
		WebView webView = activity.findViewById(R.id.browserWeb);

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "testme:abc"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("testme:abc", shadowOf(activity).getResultIntent().getStringExtra("value"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAndHomeCloseWithTheExitAnimation() {
		// The anim extra names the exit animation passed to overridePendingTransition on closing.
		// Back and the home menu item both finish with RESULT_OK.
		WebActivity activity = start(link(PAGE).putExtra("anim", android.R.anim.fade_out));
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertEquals(android.R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

		WebActivity home = start(link(PAGE));
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
		assertTrue(home.isFinishing());
	}

	@Test
	public void linksAreHandedToOtherApps() {
		WebActivity activity = start(link(PAGE));
		WebView webView = activity.findViewById(R.id.browserWeb);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		ShadowActivity shadow = shadowOf(activity);

		// No mail app: nothing starts
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.com?subject=Hi"));
		// Even with nothing to start, the mailto link is still consumed.
		assertNull(shadow.getNextStartedActivity());

		// Once a SEND handler for message/rfc822 resolves, mailto becomes a SEND intent. The
		// address goes into EXTRA_EMAIL and the subject query parameter into EXTRA_SUBJECT.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("message/rfc822"), handler());
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.com?subject=Hi"));
		Intent mail = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"a@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Once a dialer resolves, a tel link becomes a DIAL intent carrying the same URI.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")), handler());
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123", dial.getDataString());

		// Targets are chosen by the MIME type of the URL's extension, so the shadow map needs both
		// entries. Video goes by component to VideoPlayerActivity, and audio goes to a generic
		// VIEW intent with the audio type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/clip.mp4"));
		Intent video = shadow.getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("https://example.com/clip.mp4", video.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/song.mp3"));
		Intent audio = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		assertEquals("audio/mpeg", audio.getType());

		// An ordinary page is left to the WebView: false is returned and nothing starts.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/other.html"));
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void webSettingsBundleIsApplied() {
		// The builder packs the chosen settings into a Bundle, which the websettings extra carries
		// to the activity.
		Bundle settings = new WebActivity.WebSettingsBundleBuilder()
				.setBuiltInZoomControls(false)
				.setDisplayZoomControls(false)
				.setLoadWithOverviewMode(true)
				.setUseWideViewPort(true)
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
				.build();
		WebSettings applied = ((WebView) start(link(PAGE).putExtra("websettings", settings))
				.findViewById(R.id.browserWeb)).getSettings();

		assertFalse(applied.getBuiltInZoomControls());
		assertFalse(applied.getDisplayZoomControls());
		assertTrue(applied.getLoadWithOverviewMode());
		assertTrue(applied.getUseWideViewPort());
		assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, applied.getLayoutAlgorithm());
	}

	@Test
	public void unknownLayoutAlgorithmIsIgnored() {
		// A first activity without settings records the default layout algorithm to compare
		// against.
		WebSettings before = ((WebView) start(link(PAGE)).findViewById(R.id.browserWeb)).getSettings();
		Bundle settings = new Bundle();
		// A name matching no LayoutAlgorithm constant leaves the setting at its default, and setup
		// still succeeds.
		settings.putString("layoutAlgorithm", "SIDEWAYS");
		WebSettings applied = ((WebView) start(link(PAGE).putExtra("websettings", settings))
				.findViewById(R.id.browserWeb)).getSettings();

		assertEquals(before.getLayoutAlgorithm(), applied.getLayoutAlgorithm());
	}

	@Test
	public void customViewIsShownFullScreenAndHiddenOnBackOrPause() {
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, link(PAGE)).setup();
		WebActivity activity = controller.get();
		WebChromeClient chrome = web(activity).getWebChromeClient();
		ViewGroup container = activity.findViewById(R.id.customViewContainer);
		// Slot 0 records the hide callback of the shown view and slot 1 that of the refused one.
		boolean[] hidden = new boolean[2];
		View video = new View(activity);

		// The custom view goes into the container as its first child, and the container becomes
		// visible.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		assertSame(video, container.getChildAt(0));
		assertEquals(View.VISIBLE, container.getVisibility());

		// A second view while one shows is refused
		chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
		// Refusal is signalled by calling the second view's hide callback at once, while the
		// container keeps one child.
		assertTrue(hidden[1]);
		assertEquals(1, container.getChildCount());

		// Back first hides the custom view instead of finishing: its callback runs, the container
		// empties and turns GONE.
		activity.onBackPressed();
		assertTrue(hidden[0]);
		assertEquals(0, container.getChildCount());
		assertEquals(View.GONE, container.getVisibility());
		assertFalse(activity.isFinishing());

		// Resets the flag so the pause path can be checked with the same view.
		hidden[0] = false;
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		// Pausing the activity also hides a showing custom view.
		controller.pause();
		assertTrue(hidden[0]);
		assertEquals(View.GONE, container.getVisibility());

		// The chrome client supplies both a default poster and a loading view, never null here.
		assertNotNull(chrome.getDefaultVideoPoster());
		assertNotNull(chrome.getVideoLoadingProgressView());
	}
}
