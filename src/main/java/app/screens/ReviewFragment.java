/*
 * Shows the review screen: an HTML-formatted thank-you message and two buttons, one wired to
 * ViewOnClickListener and the other to RateAppListener. The text and listeners are set in
 * onResume, so they are applied again every time the screen returns to the foreground, and
 * rootView must already exist from onCreateView. sendFeedbackEmail takes an explicit Context and
 * uses it both to start the mail chooser and to build the fallback alert.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

public class ReviewFragment extends BaseFragment { 
	
	private View rootView;
	
	@Override
	public void onStart() {
		// Each start shows the up arrow and sets the bar title to Review; both casts assume a
		// MySymptomsActivity host.
		super.onStart(); 
		((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Review");
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		TextView tv = (TextView) rootView.findViewById(R.id.textView01);
		// Html.fromHtml turns the br and b tags into line breaks and bold spans; the mode flag
		// form needs API level 24 or later.
		tv.setText(Html.fromHtml("We value your feedback and strive to make mySymptoms the best app it can be."+
        "<br/><br/>"+
        "If you're finding the app useful, we’d love it if you could <b>leave a review</b> in the Play Store - it helps us grow and reach more people."+
        "<br/><br/>"+
        "If something isn’t working for you, or you have suggestions, please share your <b>feedback</b> directly with us. We’re here to help and improve!"+
        "<br/><br/>"+
        "Thank you for using mySymptoms!"+
        "<br/><br/>"+
        "The mySymptoms team.", Html.FROM_HTML_MODE_LEGACY));
		
		// feedback button
		Button reviewButton=(Button) rootView.findViewById(R.id.problemButton);
		reviewButton.setOnClickListener(new ViewOnClickListener(this));

		// review button
		Button rateButton=(Button) rootView.findViewById(R.id.reviewButton);
		// Repeated resumes do not stack listeners, because setOnClickListener keeps only the last
		// one set.
		rateButton.setOnClickListener(new RateAppListener(this));



	}

	
	/**
	 * Builds a plain-text ACTION_SEND intent with a fixed recipient, subject and opening lines,
	 * then launches it through a chooser on the given context.
	 */
	public void sendFeedbackEmail(Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@diaryapp.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on mySymptoms (Android)");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Team,\n\n" +
				"I have the following suggestions to improve the app:\n\n\n\n");
		try {
			// If this throws ActivityNotFoundException, an alert built on the same context says
			// that email is not set up.
			context.startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
		} catch (android.content.ActivityNotFoundException ex) {
			// No email client installed
			new AlertDialog.Builder(context)
					.setTitle("Email Not Configured")
					.setMessage("It looks like your device does not have an email client set up. Please configure it and try again.")
					.setPositiveButton("OK", (dialog, which) -> dismissDialog(dialog, which)).show();
		}
	}

	/**
	 * Static target for the alert's OK-button lambda; it only dismisses the dialog.
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	
	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		// Turns on the options menu callback so that onCreateOptionsMenu below gets the chance to
		// clear the menu.
		setHasOptionsMenu(true);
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
		
		rootView = inflater.inflate( R.layout.screen_review, container, false );	
		trackScreen("ReviewFragment");
				
	    return rootView;
	}
	
}
