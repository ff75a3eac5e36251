/*
 * Shows the data privacy notice that gates diary sharing. When the user continues, it checks
 * device security and the user's encrypted preference store before opening the clinician invite
 * screen. tryShare requires a secure lock screen, then either finds an existing ESP preferences
 * file for the current user or tries to import the user into a new EncryptedUserStore, which
 * becomes the application's preference store on success. The authAttempts counter is shared across
 * those import tries and reset whenever the view is created. The manage button leaves through
 * exitToMain.
 */
package app.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.account.SessionManager;
import app.model.SyncEntity;
import app.model.UserSettings;
import app.ui.dialogs.BaseFragment;
import report.EncryptedUserStore;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class DiarySharingFragment extends BaseFragment
{
	private View rootView;
	/**
	 * Counts calls to migrateLegacyPrefs since the view was created; the third call shows an
	 * unsupported-device dialog instead of importing and resets the count.
	 */
	private int authAttempts;
	/**
	 * Host activity captured in onCreate; migrateLegacyPrefs reads its application context, so
	 * onCreate must have run first.
	 */
	public FragmentActivity activity;
	
	public DiarySharingFragment() {
		
	}
	
	final void exitToMain() {
		((MySymptomsActivity) getActivity()).handleBack();
	}
	
	/**
	 * True only when KeyguardManager reports the device secured by a PIN, pattern or password;
	 * isDeviceSecure needs API level 23 or later.
	 */
	private boolean isScreenLockEnabled()
	{
		KeyguardManager mKeyguardManager = (KeyguardManager) ((MySymptomsActivity) getActivity()).getSystemService(Context.KEYGUARD_SERVICE);

		boolean screenLockEnabled = true;
		
		if (!mKeyguardManager.isDeviceSecure()) {
			screenLockEnabled = false;
		}
		
		return screenLockEnabled;
	}
	
	private boolean hasLegacyPrefsFile() {
		boolean has_legacy_sp = false;
		SyncEntity u = SessionManager.getInstance().getCurrentUser();
		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		// Looks for shared_prefs/ESP_<uuid>.xml in the directory above the files directory, e.g.
		// ESP_abc.xml for uuid abc; when it exists, tryShare skips the import.
		File legacy_sp = new File(a.getFilesDir().getParent() + "/shared_prefs/" + "ESP_" + u.uuid + ".xml");
		if (legacy_sp.exists()) has_legacy_sp = true;
		
		return has_legacy_sp;
	}
	
	private boolean migrateLegacyPrefs() throws IOException, GeneralSecurityException {
		
		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		UserSettings u = SessionManager.getInstance().getCurrentUser();
		
		boolean isMigratedUser = false;
		
		authAttempts++;
		
		// Example: calls one and two attempt the import; call three shows the dialog and returns
		// false without importing, and call four starts the count again at one.
		if (authAttempts == 3) {
			a.showAccountDialog("Error Authenticating", "Sorry - your device does not provide the necessary security features required for diary sharing.\n\nPlease use Diary Reports instead.", "Close");
			authAttempts = 0;
			return false;
		}
		
		EncryptedUserStore sharedPrefs = new EncryptedUserStore();
		if (a.getSharedPreferences("SP_DEFAULT", Context.MODE_PRIVATE) != null) {
			// is a migrated user
			isMigratedUser = sharedPrefs.importUser(activity.getApplicationContext(), u);
		}

        // A false import result, including when the preferences check above is skipped, is
        // reported as CII-1 and shown to the user; a true one makes the new store app-wide.
        if (! isMigratedUser) {
            // info to user
            MySymptomsApplication.getInstance().reportError("CII-1 migrateUserSPtoESP issue");
            a.showAccountDialog("Error", "Sorry - there's a problem with your account.\n\nPlease contact support (from the More menu - Report an issue) for assistance and quote CII-1 along with your username.", "Close");
        } else {
		    // share new preference store
			MySymptomsApplication.getInstance().setPreferenceStore(sharedPrefs);
		}


		return isMigratedUser;
	}

	
	/**
	 * Order matters: screen lock first, then either an existing legacy file or a successful
	 * migration. Any exception is printed and the user is told, and the share screen stays closed.
	 */
	final void tryShare() 
	{
		try
		{
			boolean canContinue = false;

			if (isScreenLockEnabled()) {
				canContinue = true;
				
				// An existing legacy file leaves canContinue true, so no import is attempted.
				if (hasLegacyPrefsFile()) {
				} else {
					canContinue = migrateLegacyPrefs();
				}
				
				if (canContinue) {
					openShareScreen();
				}

			} else {
				showScreenLockDialog();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MySymptomsActivity a = (MySymptomsActivity) getActivity();
			if (a != null) {
				a.showAccountDialog("Error", "Sorry - diary sharing could not be opened.\n\nPlease try again, or contact support (from the More menu - Report an issue) for assistance.", "Close");
			}
		}
	}
	
  	
	private void openShareScreen() {
		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		a.showFragment(new ClinicianInviteFragment(), true);
	}
	
	private void showScreenLockDialog()
	{	
		/* the user's Android device does not have screen lock enabled.
		 * inform the user and prevent access.
		 */		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Diary Share");
	    builder.setMessage("To use this feature, mySymptoms requires that your device screen lock is enabled for added security.\n\n" +
	                    "This can be done from the Settings app > Security > Screen Lock.\n\n" +
	    		"If you require support please contact support@healthdiary.example")
	    .setCancelable(true)
	    .setPositiveButton("Close", new CancelDialogListener2(this));
	    
	    // The message TextView exists only once the dialog is shown, so its gravity is changed
	    // after show rather than through the builder.
	    Dialog alert = builder.show();
	    TextView messageText = (TextView)alert.findViewById(android.R.id.message);
	    messageText.setGravity(Gravity.LEFT);
	    alert.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		// Shows the up arrow and sets the action bar title each time the screen returns to the
		// foreground.
		a.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AppCompatActivity aca = (AppCompatActivity) getActivity();
		aca.getSupportActionBar().setTitle("Data Privacy Notice");
	}
	
	@Override
    public void onStart()
    {
		super.onStart();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		activity = getActivity();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears every item already in the menu, so this screen shows an empty options menu.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (View) inflater.inflate(R.layout.screen_clinician_invite_info, container, false);

		trackScreen("ClinicianInviteInfoFragment");

		Button okButton = (Button) rootView.findViewById(R.id.okButton);
		// OK runs through ClickDelegateListener; manage returns to the main screen via exitToMain.
		okButton.setOnClickListener(new ClickDelegateListener(this));
		Button manageButton = (Button) rootView.findViewById(R.id.manageButton);
		manageButton.setOnClickListener(new ManageButtonListener2(this));

	    // Each newly created view starts the import attempt count from zero.
	    authAttempts = 0;

		return rootView;
	}
}
