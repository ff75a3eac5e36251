/*
 * Shows the intro screen in full screen. onCreate hides the status bar and action bar.
 * onCreateView fills a pager with intro panels, starting at the first, and wires the close and web
 * buttons. reset brings both bars back through showChrome, and variant decides whether the web
 * button appears.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.ui.dialogs.BaseFragment;
import app.startup.IntroPagerAdapter;
import app.startup.Resettable;

import com.teldanex.mysymptoms.R;

public class IntroFragment extends BaseFragment implements Resettable {

	public boolean fullscreen;    
	/**
	 * Defaults to 0; only the value 1 shows the web button, and any other value hides it.
	 */
	protected int variant; //used to dictate screen content	
    private final int animationDuration = 250;   
    private androidx.fragment.app.Fragment pendingFragment = null;

    
	/**
	 * Clearing every system UI flag undoes the fullscreen flag set in onCreate, and the action bar
	 * hidden there is shown again.
	 */
	final void showChrome() {		
		final View decorView = getActivity().getWindow().getDecorView();	
		decorView.setSystemUiVisibility(0);		
		((AppCompatActivity)getActivity()).getSupportActionBar().show();					
	}
	
	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void reset() {
		showChrome();
				
	}
	
	
	public IntroFragment() {
		fullscreen = false;		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);     
		final View decorView = getActivity().getWindow().getDecorView();		    
		// Hide the status bar.
		 decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);							
		 ((AppCompatActivity)getActivity()).getSupportActionBar().hide();		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Clears the menu so that no options appear while the intro is shown.
		menu.clear();	
	}

	
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
 		
		View rootView =  inflater.inflate(R.layout.screen_intro, container, false);
		trackScreen("QuickStartFragment");
		
        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getActivity());        
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.intropanelpager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
				        
		ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new ContinueListener(this));
		
		Button doctorButton = (Button) rootView.findViewById(R.id.webButton);
		// Any variant other than 1 removes the web button with GONE, which takes it out of the
		// layout instead of leaving an empty gap.
		if ( variant == 1){
			doctorButton.setOnClickListener(new WebButtonListener(this));
		} else {
			doctorButton.setVisibility(View.GONE);
		}
	
		
		return rootView;
 	}
	
	
	
}
