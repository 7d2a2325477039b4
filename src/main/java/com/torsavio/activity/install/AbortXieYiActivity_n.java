/*
 * Displays the terms page, fetched from the HttpConstant.IMAGE_URL server, in a WebView and
 * reports back to the opening screen. Progress is mirrored onto the activity, and clicked links
 * are reloaded in the same WebView through loadurl. The back button finishes with RESULT_OK and a
 * "result" extra of "false".
 */
package com.torsavio.activity.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.xmpp.ActivitySupport;

public class AbortXieYiActivity_n extends ActivitySupport {

	private Button register_return;
	private WebView browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abort_xieyi);
		initView();
		setListener();
	}

	private void initView() {

		register_return = (Button) findViewById(R.id.button_return);
		browser = (WebView) findViewById(R.id.word_web_view);
		browser.getSettings().setDefaultTextEncodingName("utf-8");
		browser.loadUrl(HttpConstant.IMAGE_URL + "/Content/term.html");
		browser.getSettings().setJavaScriptEnabled(true);
		// Opens at 20 percent zoom; the built-in zoom controls allow enlarging.
		browser.setInitialScale(20);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		final Activity activity = this;
		browser.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Scales WebView's 0 to 100 range to the activity's 0 to 10000, for example 30 to
				// 3000.
				activity.setProgress(progress * 100);
			}
		});
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				// True means the WebView does not load the link itself; loadurl does.
				return true;
			}
		});
	}

	public void loadurl(final WebView view, final String url) {
		// WebView calls must run on the UI thread
		view.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	private void setListener() {

		register_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns the launching intent with "result" set to "false".
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("result", "false");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		register_return = null;
		browser = null;

		super.onDestroy();
	}
}
