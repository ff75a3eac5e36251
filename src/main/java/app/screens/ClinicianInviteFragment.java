/*
 * Lets a patient invite a clinician to see their diary, using two cloud calls made one after the
 * other. submitForm checks the form and PUTs the patient's account details. onResponse reads the
 * HTTP status and routes the reply by pendingRequest. The account reply goes to
 * onUserUpdateResponse, which updates the local session and preference store and then POSTs the
 * invite. The invite reply goes to onInviteResponse. Failed replies from either call become user
 * messages through showServerError and showAlert.
 */
package app.screens;

import app.ui.dialogs.BaseFragment;
import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.ValueCallback;
import app.model.UserSettings;
import report.UserStore;
import app.account.SessionManager;
import app.DatabaseManager;
import users.User;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClinicianInviteFragment extends BaseFragment implements ApiResponseListener, DiaryView, SeekBar.OnSeekBarChangeListener, ValueCallback, AdapterView.OnItemSelectedListener{


	/**
	 * Holds "userUpdate" or "invite" for the call now awaiting a reply; it is set just before each
	 * request starts, so onResponse knows which handler to use.
	 */
	private String pendingRequest;
	private View rootView;
	private EditText clinicianEmailField;
	private EditText patientFirstNameField;
	private EditText patientLastNameField;
	private EditText patientEmailField;
	private SQLiteDatabase database;
	/**
	 * Captured in onCreate and used as the context for dialogs and cloud tasks, so those calls
	 * rely on onCreate having run.
	 */
	public FragmentActivity activity;
	
	/**
	 * Renders bytes as lowercase hex, two characters per byte. Adding 0x100 forces a three-digit
	 * hex number, and substring(1) then trims it, which keeps any leading zero. Byte 0x0A gives
	 * 10+256=266, "10a", then "0a"; byte -1 masks to 255, gives 511, "1ff", then "ff".
	 */
	private String bytesToHex(byte[] bytes) {
	    StringBuffer result = new StringBuffer();
	    for (int i = 0; i < bytes.length; i++) result.append( Integer.toString( ( bytes[i] & 0xff ) + 0x100, 16).substring( 1 ) );
	    return result.toString();
	}
	
	/**
	 * Hashes the UTF-8 bytes of input with SHA-256 and returns the 32-byte digest as a
	 * 64-character hex string.
	 */
	private String sha256Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(input.getBytes("UTF-8"));
        byte[] digested = digest.digest();
        
		return bytesToHex(digested);
	} 
	
    /**
     * Copies the static DatabaseManager.database reference; nothing is opened here, so the field
     * is null if that static was never set.
     */
    private void openDatabase()
    {
    	
    	this.database = DatabaseManager.database;
    }
    

    /**
     * Null or empty input fails at once; otherwise the whole string must match Android's
     * EMAIL_ADDRESS pattern, not just contain an address.
     */
    private boolean isValidEmail(String email) {
       if (TextUtils.isEmpty(email)) {
           return false;
       }        
       
       return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    
    
    /**
     * Checks the clinician email, then both names, then the patient email, and stops at the first
     * failure, marking a field and showing an alert. Only when all pass does it send the account
     * PUT that leads on to the invite.
     */
    final void submitForm() {
    	
    	if (!isValidEmail(clinicianEmailField.getText().toString().trim())){
    		clinicianEmailField.setError("Please enter a valid email address");
    		showAlert("Clinician invite","Please enter a valid email address for your clinician", "OK");
    		return;
    	}
    	
    	if (patientFirstNameField.getText().toString().trim().length() == 0 ||
    			patientLastNameField.getText().toString().trim().length() == 0){
    		patientFirstNameField.setError("Please enter your first and last names");
    		showAlert("Clinician invite","Please enter your first and last names", "OK");
    		return;
    	}
    	
    	if (!isValidEmail(patientEmailField.getText().toString().trim())){
    		patientEmailField.setError("Please enter a valid email address");
    		showAlert("Clinician invite","Please enter a valid email address", "OK");
    		return;
    	}
    	

    	UserSettings su = SessionManager.getInstance().getCurrentUser();
    	
    	String patientFirstName = patientFirstNameField.getText().toString().trim();
    	String patientLastName = patientLastNameField.getText().toString().trim();
    	String patientEmail = patientEmailField.getText().toString().trim();
    	String path = "/private/account/" + su.username;
   		JSONObject user = new JSONObject();
   		
   		// Any exception here, including one from hashing, is only logged; keys after the failing
   		// one stay unset, and the request below is still sent with the partial object.
   		try {
   			user.put("username", su.username);
   			// The value sent under "password" is the hex SHA-256 of the session access token, not
   			// anything typed into the form.
   			user.put("password", sha256Hex(su.accessToken));
   			user.put("clinician", false);
   			user.put("email", patientEmail);
   			user.put("firstName", patientFirstName);
   			user.put("lastName", patientLastName);
	   		
	   	} catch (Exception e) {
	   		e.printStackTrace();
	   	}
    	
	   	// Shows the progress message; showAlert, showServerError and onInviteResponse hide it
	   	// again once a reply is handled.
	   	rootView.findViewById(R.id.messageView).setVisibility(View.VISIBLE);
	 	CloudRequestTask cloudRequestTask;
	   	ApiRequest ur = new ApiRequest(RequestType.SYNCCLOUD_PUT, MySymptomsApplication.syncUrl, path, HttpMethod.PUT, user.toString(),true);
	   	// Set before execute so that the reply is routed to onUserUpdateResponse.
	   	pendingRequest = "userUpdate";
	   	cloudRequestTask = new CloudRequestTask(activity,this);
	 	cloudRequestTask.execute(ur);
    
    }
    
    

    private void refreshDatabase(){    	    
    	reopenDatabase();
    }
    
    
 
    
    /**
     * Turns a failed reply into an alert. The message starts as defaultMessage and changes only
     * when server_response holds both "message" and a non-empty "code"; a null response or a
     * missing key keeps the default. For status 409 the code picks a fixed text by substring:
     * "ALREADY_PATIENT" gives the already-sharing text, and an unknown code gives the generic
     * retry text. Any other status shows the server's message, or the generic text if that message
     * is empty.
     */
    private void showServerError(int responseCode, JSONObject response, String title, String defaultMessage){
    	String message=defaultMessage;
    	JSONObject serverResponse = null;
		String code = null;
		String sm = null;
    	rootView.findViewById(R.id.messageView).setVisibility(View.INVISIBLE);
    	if (response != null) {
    	try {
    		serverResponse = response.getJSONObject("server_response");
    		sm = serverResponse.getString("message");
    		code = serverResponse.getString("code");
    		if (code != null && code.length() > 0){
    			if (responseCode == 409){
    				if (code.contains("ALREADY_EXISTS")){
    	    			message = "You have already invited this clinician.\n\nPlease wait for them to accept your invite."; 
    	    		} else if (code.contains("ALREADY_PATIENT")){
    	    			message = "You are already sharing your diary with this clinician.\n\nPlease refer to the list below.";
    	    		} else if (code.contains("EMAIL_EXISTS")){
    	    			message = "Your email address is already registered with another mySymptoms account.\n\nPlease try again, using a different email address.";
    	    		}else {
    	    			message = "Sorry - something went wrong.\n\nPlease try again later.";
    	    		}
    			} else {
    				if (sm != null && sm.length() > 0){
    					message = sm;
    				} else {
    					message = "Sorry - something went wrong.\n\nPlease try again later.";
    				}
    				
    			}
    		}
	   		
	   	} catch (JSONException e){
	   			
	   	}
    	}
    	this.showAlert(title, message, "OK");
    }
    
    /**
     * On 200 it copies the form's names and email into the session user, saves the email to the
     * preference store, then POSTs the invite and sets pendingRequest to "invite". It reads the
     * fields again rather than reusing values from submitForm, so whatever they hold when the
     * reply arrives is what gets stored.
     */
    private void onUserUpdateResponse(int responseCode, JSONObject response){

    	if (responseCode == 200){    		
    		UserSettings su = SessionManager.getInstance().getCurrentUser();
    		String firstName;
    		String lastName;
    		  		
    		firstName = patientFirstNameField.getText().toString().trim();
        	lastName = patientLastNameField.getText().toString().trim();
    		
    		su.email = patientEmailField.getText().toString().trim();
	   		su.firstName = firstName;
	   		su.lastName = lastName;
	   		
	   		SessionManager.getInstance().setCurrentUser(su);
	   		
    		// Updating the stored user is best-effort: a failure is logged, and the invite is
    		// still sent.
    		UserStore store = MySymptomsApplication.getInstance().getPreferenceStore();
   		
            try {
				store.openPreferences(getContext(), "DEFAULT");
			
	    		User user = store.getUser(su.username);
	    		user.email = su.email;
	       		store.updateUser(user);
	       		
            } catch (Exception e1) {
            	e1.printStackTrace();
            }
      		
    		String clinicianEmail = clinicianEmailField.getText().toString().trim();
    		 		
    		
    		String path = "/private/patient/" + clinicianEmail + "/inviteV2";
    		
    		JSONObject clinician_invite_email = new JSONObject();
    		try {
    			clinician_invite_email.put("clinicianEmail", clinicianEmail);
    			clinician_invite_email.put("patientUsername", su.username);
    			clinician_invite_email.put("messageForClinician", "Hi, please accept this share request.");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		CloudRequestTask cloudRequestTask;
		 	ApiRequest ar = new ApiRequest(RequestType.SYNCCLOUD_POST, MySymptomsApplication.syncUrl, path, HttpMethod.POST, clinician_invite_email.toString(),true);
	    	pendingRequest = "invite";
		 	cloudRequestTask = new CloudRequestTask(activity,this);
		 	cloudRequestTask.execute(ar);
    		
    	} else {
    		showServerError(responseCode,response,"Clinician invite", "Sorry - something went wrong updating your details.");
    	}
    	
    }
    
    /**
     * On 200 it clears all four fields, confirms with an alert and calls popFragmentsFromTop(2);
     * the cast needs the host to be MySymptomsActivity. Any other status, including -1 for a null
     * reply, shows an error whose default text asks the user to check the clinician's address.
     */
    private void onInviteResponse(int responseCode, JSONObject response){
    	
    	rootView.findViewById(R.id.messageView).setVisibility(View.INVISIBLE);
    	if (responseCode == 200){    		
    		clinicianEmailField.setText("");
    		patientFirstNameField.setText("");
    		patientLastNameField.setText("");
    		patientEmailField.setText("");	
    		showAlert("Clinician invite", "Clinician invite sent.\n\nThe clinician must now accept your request before you can share your diary with them.\n\nCheck below for the status of your request.", "OK");
    		((MySymptomsActivity)getActivity()).popFragmentsFromTop(2); 
    	} else {    		
    		showServerError(responseCode,response,"Clinician invite", "Sorry - something went wrong.\n\nPlease check the email address of your clinician and try again later.");
    	}
    	
    }

    

    private void reopenDatabase(){    	    
    	openDatabase();    	
    }
    
    
	/**
	 * Sets up-navigation and the title each time the screen resumes, then hands refreshDatabase to
	 * runWhenAuthReady.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);				
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Share Diary");
		runWhenAuthReady(() -> { refreshDatabase();});			
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);  
		this.activity = getActivity();
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Clears any items left by other screens, so this screen shows an empty options menu.
		menu.clear();
		
	}


 	/**
 	 * Inflates the form, hides the progress message, fills the patient email from the session user
 	 * and attaches a CloseButtonListener to the send button. A current session user must exist,
 	 * since its email is read directly.
 	 */
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 Bundle savedInstanceState) {
 
	        // Inflate the layout for this fragment
 		this.rootView =  inflater.inflate(R.layout.screen_clinician_invite, container, false);
		openDatabase();
		UserSettings su = SessionManager.getInstance().getCurrentUser();
		
		
		trackScreen("ClinicianInviteFragment");
		//set up the user fields
		rootView.findViewById(R.id.messageView).setVisibility(View.INVISIBLE);
		clinicianEmailField = (EditText)rootView.findViewById(R.id.clinicianEmailEditText);
		patientFirstNameField = (EditText)rootView.findViewById(R.id.patientFirstNameEditText);
		patientLastNameField = (EditText)rootView.findViewById(R.id.patientLastNameEditText);
		patientEmailField = (EditText)rootView.findViewById(R.id.patientEmailEditText);
		patientEmailField.setText(su.email);		
		Button sendButton = (Button)rootView.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new CloseButtonListener(this));
		
	    return rootView;
 	}

	/**
	 * These diary, value, seek bar and spinner callbacks are required by the implemented
	 * interfaces but do nothing here; isDateSet and isValid always return false.
	 */
	@Override
	public void onResult(Object o, String tag) {
		
	}

	@Override
	public void removeEntry(String tag) {
		
	}

	@Override
	public void setTimes(String newStart, String newEnd) {
		
	}

	@Override
	public boolean isDateSet(String dateref) {
		return false;
	}

	@Override
	public void setTitle2(String newTitle) {
		
	}

	@Override
	public void handleAction(PickerEvent action) {
		
	}

	@Override
	public boolean isValid(String dateref) {
		return false;
	}

	@Override
	public void showPage(int pageNo) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

    /**
     * Hides the progress message first so it does not stay visible behind the dialog; the single
     * button uses a DialogDismissListener tied to this fragment.
     */
    public void showAlert(String title, String message, String buttonText) {
    	rootView.findViewById(R.id.messageView).setVisibility(View.INVISIBLE);
    	DialogDismissListener dl = new DialogDismissListener(this);   
    	new AlertDialog.Builder(this.activity)
        .setTitle(title)
        .setMessage(message)        		      
        .setPositiveButton(buttonText,dl)        
        .show();
    	
    	
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Reads http_statusCode and dispatches by pendingRequest. A null reply keeps status -1 and
	 * still reaches the pending handler, which then shows its error. A reply that has no status
	 * shows a generic alert and stops.
	 */
	@Override
	public void onResponse(JSONObject response) {
		
		int responseCode = -1;
		
		if (response!=null){
			try {
				responseCode = response.getInt("http_statusCode");
			} catch (JSONException e) {
				this.showAlert("Clinician invite","Sorry - something went wrong.\n\nPlease try again later.", "OK");
				return;
			}
		}    	
    	
    	// "invite" is tested first; "userUpdate" does not contain it, so the two names never
    	// clash.
    	if (pendingRequest.contains("invite")){
    		onInviteResponse(responseCode, response);  		
    	} else if (pendingRequest.contains("userUpdate")){
    		onUserUpdateResponse(responseCode, response);
    	} else {
    		this.showAlert("Clinician invite","Sorry - something went wrong.\n\nPlease try again later.", "OK");
    		return;
    	}
		
	}

	
	
	
}
