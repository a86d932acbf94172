/*
 * Shows a web page in a WebView, taking the title bar text from the "title" extra and the page
 * address from the "source" extra of the launching intent.
 */
package com.cydanex.secretary;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.cydanex.BaseActivity;
import com.cydanex.R;

public class SecretaryWebViewActivity extends BaseActivity {

	private WebView webView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secretary_webview);
		initTitleBar(getIntent().getStringExtra("title"), -1);

		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getIntent().getStringExtra("source")); // 载入网页地址
	}
}
