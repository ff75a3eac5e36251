/*
 * Shows a local or remote page in a WebView under a given action bar title. newInstance packs the
 * title, URL and progress flag into the fragment arguments, onCreate reads them back, and
 * onCreateView applies them: it sets the title, enables JavaScript, shows or hides the progress
 * bar and loads the URL through a PolicyWebViewClient that is given that bar.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

public class WebPageFragment extends BaseFragment { 
	
	private View rootView;
	private String title;
	private String url;
	private boolean showProgress;
	
	/**
	 * Create a new object.
	 * @param title - text
	 * @param url - url
	 * @param showProgress - show the progress bar
	 * @return object
	 */
	public static final WebPageFragment newInstance(String title, String url, boolean showProgress) {
		WebPageFragment fragment= new WebPageFragment();  
        // Values go into the arguments bundle rather than straight into fields, because fragment
        // arguments survive recreation of the fragment.
        Bundle bdl=new Bundle(1);
        bdl.putString("TITLE",title);
        bdl.putString("URL",url);
        bdl.putBoolean("SHOW_PROGRESS", showProgress);
        fragment.setArguments(bdl);
        
        return fragment;		
	}  
	
	@Override
	public void onStart() {
		super.onStart(); 
		((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * on create
	 */
	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		setHasOptionsMenu(true);
		
		// Requires arguments from newInstance; with none, getArguments returns null and this line
		// throws.
		title= getArguments().getString("TITLE");
		url= getArguments().getString("URL");
		showProgress= getArguments().getBoolean("SHOW_PROGRESS");
	}
	
	/**
	 * Clear the options menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu( menu,  menuInflater);
		menu.clear();
	}

	/** Inflate the layout for this fragment */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {      
		
		rootView = inflater.inflate( R.layout.screen_web, container, false );	
		trackScreen("HelpFragment");
				
		// set title
		AppCompatActivity appActivity = (AppCompatActivity) getActivity();
		// The title comes from the TITLE argument read in onCreate.
		appActivity.getSupportActionBar().setTitle(title);
	
	    WebView webView = ((WebView)rootView.findViewById(R.id.webView1));
	    // JavaScript is enabled for every page this fragment loads.
	    webView.getSettings().setJavaScriptEnabled(true);

	    final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.web_progress);

	    // The flag only sets the starting visibility; any later change is left to
	    // PolicyWebViewClient, which holds the bar.
	    if(!showProgress){
	        progressBar.setVisibility(View.GONE);
        }else {
	        progressBar.setVisibility(View.VISIBLE);
        }

        PolicyWebViewClient client = new PolicyWebViewClient(this, progressBar);

	    webView.setWebViewClient(client);
	    webView.loadUrl(url);

		return rootView;
	}
}
