/*
 * Keeps a progress bar in step with page loads: it is shown when a page starts and hidden when it
 * finishes. Every link is loaded in this same WebView, and returning true tells the view that the
 * app has handled that load.
 */
package app.screens;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

class ProgressWebViewClient extends WebViewClient {

	final ProgressBar progressBar;
	final WebFragment host;
	
	ProgressWebViewClient( WebFragment host, ProgressBar progressBar) {
		this.host = host;
		this.progressBar = progressBar;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		view.loadUrl(url);
		progressBar.setVisibility(View.GONE);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		progressBar.setVisibility(View.VISIBLE);
	}
}
