/*
 * Shows a URL or inline HTML in a WebView with back, forward and stop buttons, and reports how it
 * closed through the activity result. onCreate reads the intent extras, applies default and
 * optional web settings, and installs a WebViewClient. That client updates the button states,
 * finishes on a finishOnMatch prefix or a captureUrl prefix, and sends mailto, tel, video and
 * audio links to other activities. MyWebChromeClient shows full-screen video in a custom view,
 * which back and onPause hide. WebSettingsBundleBuilder builds the "websettings" extra that
 * applyWebSettingsBundle reads.
 */
package com.talvetix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.talvetix.webactivity.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Launch an activity with a web view.
 * You must use an Intent.
 * 
 * Always: (either or in case of different invocation methods)
 * intent.putExtra("link", getURL());
 * intent.setData(Uri.parse(getURL()));
 * 
 * Optional: optional layout animation (eg. slide out down)
 * intent.putExtra("anim", R.anim.slide_out_down);
 * 
 * Optional: zoom out the contents
 * intent.putExtra("zoomout", true);
 * 
 * Optional: hide title bar
 * intent.putExtra("hideTitle", true);
 * 
 * Optional: additional buttons (bundle mapping a link to a view id; the link is loaded on click)
 * intent.putExtra("buttons", bundleWithLinksAndIds)
 * 
 * Optional: finish when a page matching this prefix has finished loading
 * intent.putExtra("finishOnMatch", "https://shop.example/order/success/");
 * 
 * Optional: when a URL with this prefix is about to load, return it under the specified key and finish
 * intent.putExtra("captureUrl", "testme:");
 * intent.putExtra("returnValueKey", "mytestvalue");
 * 
 */
@SuppressLint("DefaultLocale")
public class WebActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = WebActivity.class.getSimpleName();
	private static final String TAG_WEBCHROMECLIENT = TAG + "_WebChromeClient";
	
	private WebView mainWeb;
	private ProgressBar brProgress;
	/**
	 * Taken from the "link" extra, or from the intent data when that extra is absent; loadURL
	 * loads it at the end of onCreate.
	 */
	private String originalLink;
	private String originalTitle;
	/**
	 * Zero means no exit animation in closeWebView.
	 */
	private int exitAnimation = 0;
	/**
	 * Prefix compared against each finished page URL in onPageFinished.
	 */
	private String _finishOnMatch;
	/**
	 * Prefix compared against each navigation in shouldOverrideUrlLoading; a matching URL is
	 * returned under _returnValueKey.
	 */
	private String _captureUrl;
	private String _returnValueKey;

	/**
	 * Kept as a field so onPause and onBackPressed can call onHideCustomView on it.
	 */
	private MyWebChromeClient _chromeClient;

	/** Video player: takes full screen */
	private View _customView;
	
	/** Video player: must hide the custom view on here */
	private WebChromeClient.CustomViewCallback _customViewCallback;
	
	/** Video player: must remove the view from this container */
	private ViewGroup _customViewContainer;

	/** User has requested close: may be in progress */
	private boolean _isClosing;
	
	private ImageButton backBt;
	
	private ImageButton forwardBt;
	
	private ImageButton stopBt;
	
	public WebActivity() {
		_isClosing = false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		final Intent intent = getIntent();
		originalLink = intent.getStringExtra("link");
		if (originalLink == null) {
			originalLink = intent.getDataString();
		}
		originalTitle = intent.getStringExtra("title");
		exitAnimation = intent.getIntExtra("anim", 0);
		_finishOnMatch = intent.getStringExtra("finishOnMatch");
		_captureUrl = intent.getStringExtra("captureUrl");
		_returnValueKey = intent.getStringExtra("returnValueKey");
		
		boolean hideTitle = intent.getBooleanExtra("hideTitle", false);
		boolean zoomOut = intent.getBooleanExtra("zoomout", false);

		if (originalTitle != null) {
			setTitle(originalTitle);
		}

		if (hideTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_browser);
		setProgressBarVisibility(true);

		// The up arrow is enabled only when the title bar is kept; tapping it goes through
		// onOptionsItemSelected to onBackPressed.
		if (!hideTitle) {
			ActionBar ab = getActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
			}
		}

		mainWeb = findViewById(R.id.browserWeb);
		brProgress = findViewById(R.id.prgWeb);
		// Stays hidden until onPageStarted shows it.
		brProgress.setVisibility(View.INVISIBLE);
		
		backBt = findViewById(R.id.butBrowserLeft);
		forwardBt = findViewById(R.id.butBrowserRight);
		stopBt = findViewById(R.id.butBrowserStop);
		
		// Each key is a link and its value a view id. A matching view is made visible, tagged with
		// the link, and routed to onClick, which loads the tag. Ids with no view in the layout are
		// skipped.
		Bundle buttons = intent.getBundleExtra("buttons");
		if (buttons != null) {
			for (String key : buttons.keySet()) {
				View btnView = findViewById(buttons.getInt(key));
				if (btnView != null) {
					btnView.setVisibility(View.VISIBLE);
					btnView.setTag(key);
					btnView.setOnClickListener(this);
				}
			}
		}

		_customViewContainer = findViewById(R.id.customViewContainer);

		// These are the defaults; the websettings bundle is applied after them, so its values win.
		// For example, builtInZoomControls=false switches zoom back off.
		WebSettings settings = mainWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		
		if (intent.hasExtra("websettings")) {
			applyWebSettingsBundle(settings, intent.getBundleExtra("websettings"));
		}
		
		_chromeClient = new MyWebChromeClient();
		mainWeb.setWebChromeClient(_chromeClient);
		mainWeb.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, "onPageStarted");
				brProgress.setVisibility(View.VISIBLE);
				// The stop button stays selected while a page loads; onPageFinished clears it.
				stopBt.setSelected(true);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished");
				brProgress.setVisibility(View.INVISIBLE);
				if (mainWeb.canGoBack()) {
					backBt.setSelected(true);
				} else {
					backBt.setSelected(false);
				}
				if (mainWeb.canGoForward()) {
					forwardBt.setSelected(true);
				} else {
					forwardBt.setSelected(false);
				}
				stopBt.setSelected(false);
				// A matching page closes the activity through closeWebView, passing a fixed result
				// code and putting the URL under the "finishOnMatch" extra.
				if (_finishOnMatch != null && url.startsWith(_finishOnMatch)) {
					closeWebView(75, url);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, 
					String description, String failingUrl) {
				Log.e(TAG, errorCode + ": " + description);
			}
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				Log.e(TAG, host + " " + realm);
				// HTTP auth requests are always canceled; no prompt is shown.
				handler.cancel();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The capture check runs before all other routing, and returning true stops the
				// WebView from loading the URL. With captureUrl "testme:", loading "testme:abc"
				// returns RESULT_OK with mytestvalue="testme:abc".
				if (_captureUrl != null && url.startsWith(_captureUrl)) {
					Intent intent = new Intent();
					intent.putExtra(_returnValueKey, url);
					setResult(Activity.RESULT_OK, intent);
					finish();
					return true;
				}
				
				// A mailto link becomes a send intent, started only if some activity can handle
				// it; true is returned either way, so the WebView never loads it.
				if (android.net.MailTo.isMailTo(url)) {
					final MailTo m = MailTo.parse(url);
					Intent i = new Intent(Intent.ACTION_SEND);
					if (m.getTo() != null) {
						i.putExtra(Intent.EXTRA_EMAIL, new String[] {m.getTo()});
					}
					i.putExtra(Intent.EXTRA_TEXT, m.getBody());
					i.putExtra(Intent.EXTRA_SUBJECT, m.getSubject());
					if (m.getCc() != null) {
						i.putExtra(Intent.EXTRA_CC, new String[] {m.getCc()});
					}
					i.setType("message/rfc822");
					if (i.resolveActivity(getPackageManager()) != null) {
						startActivity(i);
					}
					return true;
				}
				
				// A tel link opens the dialer when one resolves, and is consumed even when none
				// does.
				if (url.startsWith("tel:")) {
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					if (i.resolveActivity(getPackageManager()) != null) {
						startActivity(i);
					}
					return true;
				}
				
				// The MIME type comes from the URL's file extension only. For example,
				// ".../clip.mp4" gives "mp4" and then "video/mp4", which opens VideoPlayerActivity
				// without the ad flag, so it plays directly in its view.
				final MimeTypeMap map = MimeTypeMap.getSingleton();
				String extension = MimeTypeMap.getFileExtensionFromUrl(url);
				String mimeType = map.getMimeTypeFromExtension(extension);
				
				if (mimeType != null) {
					if (mimeType.startsWith("video/")) {
						Intent i = new Intent(WebActivity.this, VideoPlayerActivity.class);
						i.setData(Uri.parse(url));
						startActivity(i);
						return true;
					}
					
					// Audio is handed to an external viewer; if none is installed, the failure is
					// logged and the link is still consumed.
					if (mimeType.startsWith("audio/")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse(url), normalizeMimeType(mimeType));
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							Log.e(TAG, "ActivityNotFoundException while trying to load " + url + " (" + mimeType + ")");
						}
						return true;
					} 
				}
				
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		if (zoomOut) {
			// Starts pages at a 50 percent scale.
			mainWeb.setInitialScale(50);
		}
		loadURL(originalLink);
	}
	
	@TargetApi(16)
	private static String normalizeMimeType(String mimeType) {
		return Intent.normalizeMimeType(mimeType);
	}

	public void loadURL(String url) {
		if (url.toLowerCase(Locale.US).startsWith("http")) {
			mainWeb.loadUrl(url);
		} else {
			mainWeb.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainWeb.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaves full-screen video before the WebView is paused.
		if (_customView != null) {
			_chromeClient.onHideCustomView();
		}
		mainWeb.onPause();
	}

	@Override
	protected void onDestroy() {
		// Destroy the web view only after the zoom controls have timed out
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		// Timer tasks run off the UI thread, so destroy is posted back to it. The field is nulled
		// once the view is destroyed.
		Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mainWeb.destroy();
						mainWeb = null;
					}
				});
			}
		};
		t.schedule(tt, timeout);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For ActionBar
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's home button behaves exactly like the back key.
			onBackPressed();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The first back press leaves full-screen video; only a later one closes the activity.
		if (_customView != null) {
			_chromeClient.onHideCustomView();
		} else {
			closeWebView();
		}
	}

	@Override
	public void onClick(View v) {
		// The fixed browser buttons are matched first. Any other view loads its tag, which comes
		// from the "buttons" extra; a null or empty tag does nothing, and a non-String tag is
		// ignored.
		int id = v.getId();

		if (id == R.id.butBrowserX) {
			closeWebView();
			return;
		}
		
		if (id == R.id.butBrowserLeft) {
			if (mainWeb.canGoBack()) {
				mainWeb.goBack();
			}
			return;
		}
		
		if (id == R.id.butBrowserRight) {
			if (mainWeb.canGoForward()) {
				mainWeb.goForward();
			}
			return;
		}
		
		if (id == R.id.butBrowserStop) {
			mainWeb.stopLoading();
			return;
		}

		String link;
		try {
			link = (String) v.getTag();
			if (link != null && link.length() > 0) {
				loadURL(link);
			}

		} catch (ClassCastException cce) {

		}
	}
	
	/**
	 * Closes with RESULT_OK and no data.
	 */
	private void closeWebView() {
		closeWebView(RESULT_OK, null);
	}
	
	private void closeWebView(int result, String finishOnMatch) {
		// _isClosing lets only the first call set a result and finish; later calls do nothing. The
		// exit animation is applied right after finish, with no enter animation.
		if (!_isClosing) {
			if (finishOnMatch != null) {
				final Intent intent = new Intent();
				intent.putExtra("finishOnMatch", finishOnMatch);
				setResult(result, intent);
			} else {
				setResult(result);
			}
			_isClosing = true;
			finish();
			
			// Animate
			if (exitAnimation != 0) {
				overridePendingTransition(0, exitAnimation);
			}
		}
	}
	
	@TargetApi(11)
	private static void applyWebSettingsBundle(WebSettings settings, Bundle webSettings) {
		// Only keys present in the bundle are applied, so missing keys keep the defaults set in
		// onCreate.
		if (webSettings.containsKey("builtInZoomControls")) {
			settings.setBuiltInZoomControls(webSettings.getBoolean("builtInZoomControls"));
		}
		if (webSettings.containsKey("displayZoomControls")) {
			settings.setDisplayZoomControls(webSettings.getBoolean("displayZoomControls"));
		}
		if (webSettings.containsKey("loadWithOverviewMode")) {
			settings.setLoadWithOverviewMode(webSettings.getBoolean("loadWithOverviewMode"));
		}
		if (webSettings.containsKey("useWideViewPort")) {
			settings.setUseWideViewPort(webSettings.getBoolean("useWideViewPort"));
		}
		if (webSettings.containsKey("layoutAlgorithm")) {
			String algorithmName = webSettings.getString("layoutAlgorithm");
			WebSettings.LayoutAlgorithm layoutAlgorithm;
			try {
				// The name must match an enum constant exactly, for example "NORMAL"; unknown
				// names are logged and skipped.
				layoutAlgorithm = WebSettings.LayoutAlgorithm.valueOf(algorithmName);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Unknown layout algorithm specified in web settings bundle: " + algorithmName);
				layoutAlgorithm = null;
			}
			if (layoutAlgorithm != null) {
				settings.setLayoutAlgorithm(layoutAlgorithm);
			}
		}
	}
	
	/**
	 * Writes the same keys that applyWebSettingsBundle reads; pass the result as the "websettings"
	 * extra. build returns the builder's own bundle, so setter calls made afterward still change
	 * it.
	 */
	public static class WebSettingsBundleBuilder {
		private final Bundle _bundle = new Bundle(5);

		public WebSettingsBundleBuilder setBuiltInZoomControls(boolean enabled) {
			_bundle.putBoolean("builtInZoomControls", enabled);
			return this;
		}

		public WebSettingsBundleBuilder setDisplayZoomControls(boolean enabled) {
			_bundle.putBoolean("displayZoomControls", enabled);
			return this;
		}

		public WebSettingsBundleBuilder setLoadWithOverviewMode(boolean overview) {
			_bundle.putBoolean("loadWithOverviewMode", overview);
			return this;
		}

		public WebSettingsBundleBuilder setUseWideViewPort(boolean use) {
			_bundle.putBoolean("useWideViewPort", use);
			return this;
		}

		public WebSettingsBundleBuilder setLayoutAlgorithm(WebSettings.LayoutAlgorithm layoutAlgorithm) {
			_bundle.putString("layoutAlgorithm", layoutAlgorithm.name());
			return this;
		}

		public Bundle build() {
			return _bundle;
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		
		/**
		 * Both of these are created on first request and then reused.
		 */
		private Bitmap _defaultVideoPoster;
		private View _videoProgressView;
		
		/**
		 * Recorded in onShowCustomView so onHideCustomView restores only what it changed.
		 */
		private boolean _wasFullScreen = false;
		private boolean _wasShowingActionBar = false;
		
		@Override
		public Bitmap getDefaultVideoPoster() {
			Log.d(TAG_WEBCHROMECLIENT, "getDefaultVideoPoster");
			if (_defaultVideoPoster == null) {
				_defaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.browser_video_poster);
			}
			return _defaultVideoPoster;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getVideoLoadingProgressView() {
			Log.d(TAG_WEBCHROMECLIENT, "getVideoLoadingProgressView");
			if (_videoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(WebActivity.this);
				_videoProgressView = inflater.inflate(R.layout.browser_video_progress, null);
			}
			return _videoProgressView;
		}

		@TargetApi(11)
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			Log.d(TAG_WEBCHROMECLIENT, "onShowCustomView");
			// If a view already exists then immediately terminate the new one
			if (_customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// Show the view
			_customViewContainer.addView(view);
			_customView = view;
			_customViewCallback = callback;
			_customViewContainer.setVisibility(View.VISIBLE);
			
			// Go fullscreen
			Window window = getWindow();
			// Records whether the window was already full screen, so hiding clears only a flag
			// added here.
			_wasFullScreen = ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			if (!_wasFullScreen) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			ActionBar ab = getActionBar();
			if (ab != null) {
				// Set whenever an action bar exists, so onHideCustomView shows it again.
				_wasShowingActionBar = true;
				ab.hide();
			}
		}

		@TargetApi(11)
		@Override
		public void onHideCustomView() {
			Log.d(TAG_WEBCHROMECLIENT, "onHideCustomView");
			// Returns early when nothing is shown, so repeated calls from onPause or back do
			// nothing.
			if (_customView == null) {
				return;
			}
			
			// Hide the custom view
			_customView.setVisibility(View.GONE);
			
			_customViewContainer.removeView(_customView);
			_customView = null;
			_customViewContainer.setVisibility(View.GONE);
			// The WebView is told the view is hidden only after it has been removed from the
			// container.
			_customViewCallback.onCustomViewHidden();
			_customViewCallback = null;
			
			// Show the content view.
			if (!_wasFullScreen) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			if (_wasShowingActionBar) {
				ActionBar ab = getActionBar();
				ab.show();
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d(TAG_WEBCHROMECLIENT, "onProgressChanged: " + newProgress);
			
			// WebView reports 0–100 while window progress runs from 0 to 10000, so 42 becomes
			// 4200.
			WebActivity.this.setProgress(newProgress * 100);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d(TAG_WEBCHROMECLIENT, "onConsoleMessage: " + consoleMessage.message());
			return super.onConsoleMessage(consoleMessage);
		}
		
	}
	
}
