/*
 * Forwards page events to the owning ThemeWebView to drive its progress bar, error flag and error
 * panel.
 */
package com.lanvanix.alock.common.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ThemeWebViewClient extends WebViewClient {
	ThemeWebView mWebView;

	public ThemeWebViewClient(ThemeWebView view) {
		mWebView = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mWebView.showProgressDialog();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mWebView.dismissProgressDialog();
		// After an error, onPageFinished also fires for about:blank; the flag is still set, so the
		// WebView stays hidden.
		if (!mWebView.mIsLoadError) {
			mWebView.showWebView();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mWebView.clearView();
		mWebView.mIsLoadError = true;
		mWebView.showErrorView();
	}
}
