/*
 * Loads the page given by the "URL" extra into a WebView. The result is set to RESULT_OK at
 * creation, so the caller gets OK however the screen closes.
 */
package com.zennovex.sticker.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zennovex.sticker.R;

/**
 * WebView
 */
public class WebViewActivity extends AppCompatActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		String url = getIntent().getStringExtra("URL");

		mWebView = findViewById(R.id.webView);
		mWebView.loadUrl(url);
		setResult(RESULT_OK);
	}

	public void onClickBack(View v) {
		finish();
	}

}
