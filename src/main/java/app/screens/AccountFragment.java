/*
 * Shows and edits the signed-in user's profile and preferences as a list of rows built inside a
 * scroll view. Every resume goes through runWhenAuthReady to reload the screen: loadAccountState
 * copies stored values into fields, then buildScreen turns them into rows. Edits land in the same
 * fields through onResult (text rows) and onCheckedChanged (switches), and nothing is stored until
 * the Done menu item runs submitAccountChanges. That path either saves locally at once, or sends a
 * PUT to the cloud account endpoint and saves only when onResponse sees status 200. Action rows
 * 1001 to 1004 reach showPage, which routes them to password change, logout, registration or
 * account deletion.
 */
package app.screens;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.cloud.client.ApiRequest;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import users.User;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter;
import app.diary.ui.ValueCallback;
import app.cloud.client.ApiResponseListener;
import app.model.UserSettings;
import app.screens2.DeleteAccountFragment;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

import model.DefaultSize;
import model.NamedValue;
import model.RangeRecord;
import model.SwitchRow;
import model.SymptomItem;
import model.SymptomRecord;
import model.TextValue;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import report.UserStore;

/**
 * Acts as its own row callback, switch listener and response listener, so the fields below hold
 * the edited state between a reload and Done.
 */
public class AccountFragment extends BaseFragment implements DiaryView,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, ValueCallback, ApiResponseListener {

	private View rootView;
	private ScrollView scrollView;
	private SQLiteDatabase database;

	/**
	 * Each flag is loaded from the current UserSettings in buildScreen and written back by
	 * saveAccountSettings; syncToCloud is stored as dataOptedIn.
	 */
	private boolean alwaysShareItems, askToShareItems, shareUsageData, syncToCloud;
	private String firstName, lastName, email;
	/**
	 * Set only when buildScreen shows the account rows and not cleared here afterwards; while
	 * non-null, submit refuses an empty or malformed email.
	 */
	private String username;
	/**
	 * Snapshot of dataOptedIn taken at load, so saving can tell that cloud sync has just been
	 * turned off.
	 */
	private boolean syncWasEnabled;
	/**
	 * Stays true unless userAttribs holds an azDiarySort key.
	 */
	boolean azDiarySort = true;

	/**
	 * Tags are the row labels used in buildScreen, matched ignoring case; other string tags are
	 * ignored, and a non-string tag throws (a null tag fails on getClass with a
	 * NullPointerException).
	 */
	@Override
	public void onResult(Object tag, String value) {
		if (tag instanceof String) {
			String tagString = (String) tag;
			if (tagString.equalsIgnoreCase("First name")) {
				firstName = value;
			}
			else if (tagString.equalsIgnoreCase("Last name")) {
				lastName = value;
			}
			else if (tagString.equalsIgnoreCase("Email")) {
				email = value;
			}
		}
		else {
			throw new RuntimeException("obj is of type: " + tag.getClass() + ", expected string");
		}		
	}

	/**
	 * While the email row is shown (username is set only then), an invalid or empty email stops both
	 * paths. An email that differs only in letter case counts as unchanged and is saved locally
	 * without a server call.
	 */
	private void submitAccountChanges() {
		MySymptomsActivity activity = (MySymptomsActivity) getActivity();
		if (username != null && !isValidEmail(email)) {
			showMessage("Please enter a valid email address");
			return;
		}
		UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
		boolean emailChanged = email != null && !email.equalsIgnoreCase(currentUser.email);
		// With an incomplete profile or unchanged email, settings are saved and the screen closes;
		// if saving throws, the error is only logged and the screen stays open.
		if (!currentUser.isProfileComplete() || !emailChanged) {
			try {
				saveAccountSettings();
				activity.handleBack();				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Caught exception", "Yuk");
			}			
		}
		else {
			String passwordMd5 = null;
			try {
				// The request's password field is the SHA-256 hex of the access token; if hashing
				// fails, the SF-1 message is shown and nothing is sent.
				passwordMd5 = hashSha256(currentUser.accessToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (passwordMd5 == null) {
				showMessage("Sorry - something went wrong.\n\nPlease try again later.\n\nError code: SF-1");
				return;
			}			
			// Local settings are saved only after the server answers 200, in onResponse.
			JSONObject data = new JSONObject();
			try {
				data.put("username", currentUser.username);
				data.put("password", passwordMd5);
				data.put("email", email);
				// For username "jdoe12" the path becomes "/private/account/jdoe12".
				String endpoint = "/" + currentUser.username;
				ApiRequest apiRequest = new ApiRequest(RequestType.SYNCCLOUD_PUT, MySymptomsApplication.syncUrl, "/private/account" + endpoint, HttpMethod.PUT, 
						null, true);
				apiRequest.body = data.toString();
				// Passing this as the listener routes the server's answer to onResponse.
				new CloudRequestTask(getActivity(), this).execute(apiRequest);
			} catch (JSONException je) {
				je.printStackTrace();
			}			
		}
	}

	/**
	 * Returns 64 lowercase hex characters. Adding 0x100 forces three hex digits so substring(1)
	 * keeps two with a leading zero: byte 0x0a becomes 0x10a, "10a", then "0a".
	 */
	private String hashSha256(String data) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(data.getBytes("UTF-8"));
		byte[] digest = md.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		String hashedPword = hexString.toString();
		return hashedPword;
	}

	/**
	 * Profile fields (email, names and the stored user's email) are written only under the same
	 * condition that shows the account rows; preference flags, the sort flag and the sync decision
	 * apply every time.
	 */
	private void saveAccountSettings() throws IOException, GeneralSecurityException {
		UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
		boolean showUser = currentUser.username != null && currentUser.username.length() > 5 && currentUser.accessToken != null;
		if (!MySymptomsApplication.syncPaused && showUser) {
			UserSettings currentUser2 = SessionManager.getInstance().getCurrentUser();
			UserStore us = MySymptomsApplication.getInstance().getPreferenceStore();
			// The preference store is opened on the "DEFAULT" name before the user record is read
			// and updated.
			us.openPreferences(getContext(), "DEFAULT");
			User user = us.getUser(currentUser2.username);
			user.email = email;
			us.updateUser(user);
			currentUser.email = email;
			currentUser.firstName = firstName;
			currentUser.lastName = lastName;
		}
		currentUser.alwaysAsk = askToShareItems;
		currentUser.alwaysShare = alwaysShareItems;
		currentUser.analyticsOptedIn = shareUsageData;
		MySymptomsActivity activity = (MySymptomsActivity) getActivity();
		
		// Analytics is switched on or off immediately, not just recorded.
		activity.analytics.setEnabled(shareUsageData);
		currentUser.dataOptedIn = syncToCloud;		
		SessionManager.getInstance().setCurrentUser(currentUser);	
		try {
			// Merges azDiarySort into the stored attribute JSON, stamps lastModified and resets
			// syncStatus to 0; if userAttribs is not valid JSON, only this step is skipped and the
			// settings saved above remain.
			JSONObject user = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs);
			user.put("azDiarySort", azDiarySort);
			UserSettings userSettings = SessionManager.getInstance().getCurrentUser();
			userSettings.userAttribs = user.toString();
			userSettings.lastModified = new Date();
			userSettings.syncStatus = 0;
			SessionManager.getInstance().setCurrentUser(userSettings);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sync when cloud sync is on, or when it has just been switched off
		boolean syncNow = currentUser.dataOptedIn;
		// Example: syncWasEnabled true and dataOptedIn now false still gives syncNow true, so one
		// last sync runs.
		if (!syncNow && syncWasEnabled) {
			syncNow = true;
		}		
		if (syncNow) {
			MySymptomsApplication.getInstance().syncIfNeeded(true);
		}		
	}

	/**
	 * Not cancelable, so the user must pick: Yes hands off to RemoveClinicianDialogListener, No to
	 * ConfirmDialogListenerJ. The message view is looked up after show, since the dialog builds
	 * its views only then.
	 */
	private void showDeleteConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Delete Account - CAUTION!");
		builder.setMessage("Please be aware that deleting your account will result in all of your data being removed from our cloud database and from this device.\n\nThere will be no way to recover your data once this has been actioned.\n\nAre you sure that you want to delete your account?")
		.setCancelable(false).setPositiveButton("Yes", new RemoveClinicianDialogListener(this))
		.setNegativeButton("No", new ConfirmDialogListenerJ(this));
		AlertDialog dialog = builder.show();
		((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.LEFT);
		dialog.show();		
	}

	/**
	 * Single Close button handled by DismissDialogListener.
	 */
	final void showDeleteCancelledDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Delete Account - CANCELLED");
		builder.setMessage("Good choice!")
		.setCancelable(false)
		.setNegativeButton("Close", new DismissDialogListener(this));
		AlertDialog dialog = builder.show();		
		((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.LEFT);
		dialog.show();		
	}
	
	/**
	 * Shows DeleteAccountFragment as a non-cancelable dialog under the tag "password".
	 */
	final void showPasswordDialog() {
		androidx.fragment.app.FragmentTransaction fm = getFragmentManager().beginTransaction();
		DeleteAccountFragment deleteAcctFragment = new DeleteAccountFragment();
		deleteAcctFragment.setCancelable(false);
		deleteAcctFragment.show(fm, "password");			
	}
	
	/**
	 * Null or empty gives false; otherwise the whole string must match the platform email pattern.
	 */
	private boolean isValidEmail(String email) {
	    if (TextUtils.isEmpty(email)) {
	        return false;
	    } else {
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	    }
	}
	
    private void reloadScreen() {
    	refreshScreen();
    }			

	/**
	 * Status comes from "http_statusCode". 200 saves locally and goes back, 409 and 400 get fixed
	 * messages, and other codes show server_response.message. A missing key raises JSONException
	 * and shows SF-2, while failures from saving are only logged.
	 */
	@Override
	public void onResponse(JSONObject response) {
		try {
			int statusCode = response.getInt("http_statusCode");
			if (statusCode == 200) {
				saveAccountSettings();
				MySymptomsActivity activity = (MySymptomsActivity) getActivity();
				activity.handleBack();
			}
			else if (statusCode == 409) {
				showMessage("Sorry - your email address is already registered with another account.\n\nPlease contact mySymptoms support or try a different email address.");
			}
			else if (statusCode == 400) {
				showMessage("Sorry - your email address is not valid or the domain doesn't exist.\n\nPlease try a different email address.");
			}
			else {
				showMessage("Sorry - something went wrong.\n\nPlease try again later.\n\nError: " + response.getJSONObject("server_response").getString("message"));
			}
		} catch (JSONException je) {
			showMessage("Sorry - something went wrong.\n\nPlease try again later.\n\nError code: SF-2");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Caught exception", "Yuk");
		}		
	}
	
	/**
	 * Single Close button; the listener is given this fragment.
	 */
	private void showMessage(String message) {
		NoOpDialogListenerJ dialogListener = new NoOpDialogListenerJ(this);
		new AlertDialog.Builder(getActivity()).setMessage(message)
		.setPositiveButton("Close", dialogListener).show();		
	}

	/**
	 * Load must come first because buildScreen reads email, firstName and lastName from the fields
	 * it sets.
	 */
	private void refreshScreen() {
		loadAccountState();
        buildScreen();
	}

	private void loadAccountState() {
		database = EncryptedDbAdapter.getInstance().getDatabase();
		UserSettings userSettings = SessionManager.getInstance().getCurrentUser();
		// Captured before any edit so saveAccountSettings can compare against the value at load
		// time.
		syncWasEnabled = userSettings.dataOptedIn;
		email = userSettings.email;
		firstName = userSettings.firstName;
		lastName = userSettings.lastName;
	}

    /**
     * Rebuilds the whole row list on each call. A name row appears only when that name is stored
     * non-empty, while the Email row always appears with the account section. A missing or
     * unparsable userAttribs leaves azDiarySort unchanged.
     */
    private void buildScreen() {
    	UserSettings userSettings = SessionManager.getInstance().getCurrentUser();
    	try {
			JSONObject userAttribs = new JSONObject(userSettings.userAttribs);
			if (userAttribs.has("azDiarySort")) {
				azDiarySort = userAttribs.getBoolean("azDiarySort");
			}
			if (userAttribs.has("userType")) {
		    	userAttribs.getInt("userType");
			}
		} catch (JSONException je) {
		}    	
		// Needs a username longer than 5 characters and an access token: "abcde" fails, "abcdef"
		// passes. saveAccountSettings repeats this test.
		boolean showUser = userSettings.username != null && userSettings.username.length() > 5 && userSettings.accessToken != null;
		ArrayList rows = new ArrayList<>();
		rows.add(new TextValue("ACCOUNT DETAILS"));
        
		if (!MySymptomsApplication.syncPaused && showUser) {
			username = userSettings.username;
			rows.add(new SymptomItem("Username", username, false));

			if (userSettings.firstName != null && userSettings.firstName.length() > 0) {
				rows.add(new SymptomRecord("First name", firstName, true));
			}
			if (userSettings.lastName != null && userSettings.lastName.length() > 0) {
				rows.add(new SymptomRecord("Last name", lastName, true));
			}
			rows.add(new NamedValue("Email", email));
		}
		
		rows.add(new TextValue("PREFERENCES"));
		
		askToShareItems = userSettings.alwaysAsk;
		// Switch ids 1, 2, 3 and 5 are the ids onCheckedChanged switches on.
		rows.add(new SwitchRow("Ask to share items", askToShareItems, this, 1));
		alwaysShareItems = userSettings.alwaysShare;
		rows.add(new SwitchRow("Always share items", alwaysShareItems, this, 2));
		shareUsageData = userSettings.analyticsOptedIn;
		rows.add(new SwitchRow("Share usage data", shareUsageData, this, 3));
		rows.add(new SwitchRow("A>Z sort event contents", azDiarySort, this, 5));
		syncToCloud = userSettings.dataOptedIn;
		if (!MySymptomsApplication.syncPaused) {
			if (showUser) {
				rows.add(new DefaultSize());
				// Row ids 1001 to 1004 are the page numbers handled by showPage.
				rows.add(new RangeRecord(1001, "Change Password", getResources().getColor(R.color.button_grey), -1));
				rows.add(new RangeRecord(1002, "Logout", getResources().getColor(R.color.button_grey), -1));
				rows.add(new RangeRecord(1003, "Register another account", getResources().getColor(R.color.button_grey), -1));
				rows.add(new RangeRecord(1004, "Delete this account", getResources().getColor(R.color.button_red), -1));
			}
			else {
				rows.add(new DefaultSize());
				rows.add(new RangeRecord(1003, "Register for an account", getResources().getColor(R.color.button_grey), -1));
			}
		}
		else {
			rows.add(new DefaultSize());
		}
		rows.add(new DefaultSize());
		rows.add(new DefaultSize());
		
		int[] availableTypes = {5};
		RowAdapter adapter = new RowAdapter(getActivity(), this, rows, availableTypes);
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ll.setPadding(0, 10, 0, 10);
		
		// Clearing first keeps a reload from stacking a second copy of the rows.
		scrollView.removeAllViews();
		scrollView.addView(ll);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// set LayoutRule
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		for(int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.createRowView(i);
			if (i > 0) {
				params.addRule(RelativeLayout.BELOW, i - 1);
			}
			ll.addView(v, params);
		}
		scrollView.invalidate();
		
		// Runs after the rows are built whenever email is null or empty, so it reappears on every
		// resume until an email is saved.
		if (email == null || email.length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Password Recovery");
			builder.setMessage("Please set your email address to enable password recovery.\n\nPlease note that your email address is only stored on this device - we do not record it in the cloud - so when you change devices you should ensure it is set.")
			.setCancelable(false).setNegativeButton("OK", new CancelDialogListenerJ(this));
			AlertDialog dialog = builder.show();		
			((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.LEFT);
			dialog.show();		
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("User Profile");
		final AccountFragment fragment = AccountFragment.this;
		// The reload is handed to runWhenAuthReady instead of being run directly, so the screen is
		// rebuilt through that callback on each resume.
		runWhenAuthReady(() -> fragment.reloadScreen());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setTimes(String timeStart, String timeEnd) {
	}
	
	@Override
	public boolean isDateSet(String text) {
		return false;
	}
	
	@Override
	public boolean isValid(String text) {
		return false;
	}

	/**
	 * Unknown page numbers do nothing. Logout and both register rows set accountResetRequested,
	 * and registering also sets isOptedIn and goes back before resetting overlays. Any exception
	 * is logged, and the screen stays as it is.
	 */
	@Override
	public void showPage(int pageNo) {
		try {
			switch (pageNo) {
				case 1001:
					MySymptomsActivity activity = (MySymptomsActivity) getActivity();
					PasswordChangeFragment changePasswordFragment = new PasswordChangeFragment();
					activity.showFragment(changePasswordFragment, true);
					break;
				case 1002:
					MySymptomsApplication.accountResetRequested = true;
					activity = (MySymptomsActivity) getActivity();
					activity.resetAccount();
					break;
				case 1003:
					MySymptomsApplication.accountResetRequested = true;
					MySymptomsApplication.isOptedIn = true;
					activity = (MySymptomsActivity) getActivity();
					activity.handleBack();
					UserSettings userSettings = SessionManager.getInstance().getCurrentUser();
					activity.resetOverlayFragments();
					break;
				case 1004:
					showDeleteConfirmDialog();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Caught exception", "Yuk");
		}

	}

	@Override
	public void setTitle2(String text) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ids come from the SwitchRow constructors in buildScreen; unknown ids are ignored, and
		// values are held until Done saves them.
		switch (buttonView.getId()) {
		case 1:
			askToShareItems = isChecked;
			break;
		case 2:
			alwaysShareItems = isChecked;
			break;
		case 3:
			shareUsageData = isChecked;
			break;
		case 4:
			syncToCloud = isChecked;
			break;
		case 5:
			azDiarySort = isChecked;
			break;
		}
	}

	@Override
	public void handleAction(PickerEvent pe) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View child, int arg2, long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the options menu
        setHasOptionsMenu(true);        
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu so only this screen's menu_settings items show.
        menu.clear();
		inflater.inflate(R.menu.menu_settings, menu);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Rows are added later by buildScreen; here only the scroll view is located.
        rootView = inflater.inflate(R.layout.screen_scrollview, container, false);
        trackScreen("SettingsFragment");        	
    	scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        return rootView;		
	}

	@Override
	public void removeEntry(String timestamp) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MySymptomsActivity activity = (MySymptomsActivity) getActivity();

		// Done may leave the screen open (invalid email or a server call still pending); Cancel
		// goes back and drops edits kept in the fields.
		if (item.getItemId() == R.id.done) {
			submitAccountChanges();
	        return true;			
		}
		else if (item.getItemId() == R.id.cancel) {
			activity.handleBack();
	        return true;			        	
        } 
		
		return super.onOptionsItemSelected(item);
	}


}
