package com.fendavan.custom.webviewclients;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendavan.PWApplication;

/**
 * Web view client of the splash ad: a video ad reports its end by loading callback://videoended.
 */
public class PWVideoAdWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("callback://videoended")) {
			PWApplication.VIDEO_AD_ENDED = true;
			return true;
		}
		return false;
	}
}
