/*
 * Shows the server's terms page in a WebView and reports the user's choice to the caller. The back
 * key and the return button set "result" to "false", and the submit button sets it to "True"; all
 * three return RESULT_OK with the starting intent. Links that the page follows load inside the
 * same WebView.
 */
package com.torsavio.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.xmpp.ActivitySupport;

/**
 * 服务条款
 */
public class XieyiActivity_n extends ActivitySupport {
	private Button button_return;
	private Button feedback_submit;
	private WebView browser;// 创建WebView组件对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		initView();
		setListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes with "false". The method returns false for every key, back included.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("result", "false"); // 这是处理后 的数据		
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		browser = (WebView) findViewById(R.id.word_web_view);
		browser.getSettings().setDefaultTextEncodingName("utf-8"); // 设置字体
		browser.loadUrl(HttpConstant.IMAGE_URL + "/Content/term.html");
		browser.getSettings().setJavaScriptEnabled(true); // 设置网页可以执行Javascript脚本
		// Starts at 20 percent zoom; the built-in zoom controls let the user enlarge the page.
		browser.setInitialScale(20);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		browser.setWebChromeClient(new WebChromeClient() { // 设置加载进度
					public void onProgressChanged(WebView view, int progress) {
						// WebChromeClient reports progress from 0 to 100; multiplying by 100 maps
						// it onto the 0 to 10000 range of Activity.setProgress, so 45 becomes
						// 4500.
						XieyiActivity_n.this.setProgress(progress * 100);
					}
				});
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
				loadurl(view, url); // 网页不停止的情况下 从新加载
				// Returning true keeps the URL from being handed to another app; loadurl loads it
				// in this view instead.
				return true;
			}
		});
	}
	//WebView 不停止
		public void loadurl(final WebView view, final String url) {
			view.post(new Runnable() { // WebView 只能在主线程调用
				@Override
				public void run() {
					view.loadUrl(url);// 提交新的URL
				}
			});
		}

		private void setListener() {
		button_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("result", "false"); // 这是处理后 的数据		
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent); 
					finish();
				}
			});

			feedback_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					// The accepted value is "True" with a capital T while the refusal is "false",
					// so the caller's comparison must match this exact text.
					bundle.putString("result", "True"); // 这是处理后 的数据		
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
		});
	}
	
	@Override
	public  void onDestroy(){
		button_return = null;
		feedback_submit = null;
		browser = null;
		super.onDestroy();
	}
}
