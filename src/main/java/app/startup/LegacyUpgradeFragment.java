/*
 * Shows a full-screen upgrade notice that offers account registration, with the action bar and
 * options menu hidden. The click listeners read its public fields. Register goes straight to the
 * passcode screen. Skip uses prefs, accounts, selectedAccount, activity and mainActivity to
 * migrate the local account, and reports failures through showError.
 */
package app.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.dialogs.BaseFragment;
import users.User;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

public class LegacyUpgradeFragment extends BaseFragment {
    private View rootView;
    public User selectedAccount = null;
    /**
     * Both listeners call showPasscodeScreen on it, so it must be set before a button is tapped.
     */
    public MySymptomsActivity mainActivity = null;
    public AppCompatActivity activity;
    public SharedPreferences prefs;
    /**
     * A raw list that the skip listener casts to ArrayList<User>, so it must hold only User
     * objects.
     */
    public ArrayList accounts;

    final void showError(String message) {
        // The Close button's listener does nothing; the AlertDialog dismisses itself when any
        // button is tapped.
        DialogInterface.OnClickListener dialogClickListener = new LegacyDismissClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) getActivity());
        builder.setMessage(message).setPositiveButton("Close", dialogClickListener).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, where the menu is cleared.
        this.setHasOptionsMenu(true);
        ((MySymptomsActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_legacy, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        // Kept for LegacySkipClickListener, which needs the activity's application context and its
        // fragment manager.
        this.activity = (AppCompatActivity)getActivity();

        TextView txtView = this.rootView.findViewById(R.id.legacyText);

        txtView.setText("UPGRADE NOTICE\n\nPlease note that file backups have now been replaced by automatic cloud backups.\n\nWe've also introduced sync between devices so that you can use your diary across multiple Android devices.\n\nBoth of these new features require an account.\n\nWould you like to register?");
        // Bound to R.id.registerButton; a tap goes to the passcode screen through
        // LegacyRegisterClickListener.
        Button backButton = this.rootView.findViewById(R.id.registerButton);
        backButton.setOnClickListener(new LegacyRegisterClickListener(this));
        Button nextButton = this.rootView.findViewById(R.id.skipButton);
        nextButton.setOnClickListener(new LegacySkipClickListener(this));
        return this.rootView;
    }
}
