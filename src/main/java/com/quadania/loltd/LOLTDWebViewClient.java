/*
 * Keeps every followed link inside the same WebView by loading it there.
 */
package com.quadania.loltd;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LOLTDWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
