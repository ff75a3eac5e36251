/*
 * Lets the Back key step back through WebView history. On key-down, if there is history, the view
 * goes back and the event is consumed; otherwise false lets normal Back handling run. The listener
 * must be attached to a WebView, because the view is cast to one.
 */
package app.screens;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

class WebViewBackKeyListener implements View.OnKeyListener {
	final WebFragment host;
	WebViewBackKeyListener( WebFragment host) {
		this.host = host;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        WebView webView = (WebView) v;
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	                if (webView.canGoBack()) {
	                    webView.goBack();
	                    return true;
	                }
	            break;	
	        }
	    }
	    return false;
	}
}
