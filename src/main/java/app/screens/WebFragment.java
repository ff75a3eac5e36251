/*
 * Shows a single web page. newInstance stores the title, URL and progress flag in the arguments
 * bundle, and onCreate reads them back. onCreateView then sets the action bar title, configures
 * the WebView and loads the URL. Because the values live in the arguments, the system restores
 * them when it recreates the fragment.
 */
package app.screens;

import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

public class WebFragment extends BaseFragment
{
	private View rootView;

	private String url;
	private boolean showProgress;

	private String title;

	public static final WebFragment newInstance(String title, String url, boolean showProgress) {
		WebFragment f = new WebFragment();

		// The capacity is only an initial size; the bundle still grows to hold all three entries.
		Bundle args = new Bundle(1);
		args.putString("TITLE", title);
		args.putString("URL", url);
		args.putBoolean("SHOW_PROGRESS", showProgress);

		f.setArguments(args);

		return f;
	}


	@Override
	public void onResume()
	{
		super.onResume();

		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		a.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		title = getArguments().getString("TITLE");
		url = getArguments().getString("URL");
		showProgress = getArguments().getBoolean("SHOW_PROGRESS");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (View) inflater.inflate(R.layout.screen_web, container, false);

		trackScreen("WebFragment");

		AppCompatActivity aca = (AppCompatActivity) getActivity();
		aca.getSupportActionBar().setTitle(title);
		
		WebView webView = (WebView) rootView.findViewById(R.id.webView1);
        
		WebSettings ws = webView.getSettings();

		// JavaScript and built-in pinch zoom are enabled for every page this screen loads.
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);

		if (showProgress) {
			try {
				getActivity().getWindow().requestFeature(Window.FEATURE_PROGRESS);
			} catch (AndroidRuntimeException e) {
				// The activity's content is already set, so the window feature can no longer be
				// requested; the layout's own progress bar is still used.
			}
		}


		ProgressBar pb = rootView.findViewById(R.id.web_progress);

		// ProgressWebViewClient gets the layout's progress bar, and WebViewBackKeyListener handles
		// key presses on the WebView; both are attached before loadUrl, so the first page load is
		// covered.
		webView.setWebViewClient(new ProgressWebViewClient(this, pb));

		webView.setOnKeyListener(new WebViewBackKeyListener(this));

		webView.loadUrl(url);

		return rootView;
	}
}
