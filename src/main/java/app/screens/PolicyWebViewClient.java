/*
 * Keeps link navigation inside the WebView: each clicked URL is loaded into the same view, and
 * true is returned so the system does not open it elsewhere. The progress bar is hidden at that
 * point.
 */
package app.screens;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

class PolicyWebViewClient extends WebViewClient {

    PolicyWebViewClient(WebPageFragment fragment, ProgressBar progressBar) {
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    final WebPageFragment fragment;
    final ProgressBar progressBar;

    @Override
    public boolean shouldOverrideUrlLoading(WebView webViewIn, String url) {
        webViewIn.loadUrl(url);
        this.progressBar.setVisibility(View.GONE);
        return true;
    }
}
