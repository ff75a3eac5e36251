/*
 * Shows a full-screen notice asking the user to choose an anonymous username, with the action bar
 * hidden and the options menu emptied. onCreateView builds the styled notice and keeps the
 * inflated root. onStart runs later in the fragment lifecycle and uses that root to wire the
 * register button and remove the login button.
 */
package app.startup;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ui.dialogs.BaseFragment;
import users.User;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

public class AnonymousNameFragment extends BaseFragment {
    public User account;
    private View rootView;

    @Override
    public void onStart() {
        super.onStart();
        Button registerButton = this.rootView.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new StartSessionClickListener(this, this));
        Button loginButton = this.rootView.findViewById(R.id.loginButton);
        // GONE rather than INVISIBLE, so the login button also takes no space in the layout.
        loginButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, and that is where the menu is cleared.
        this.setHasOptionsMenu(true);
        ((MySymptomsActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items added by the activity or other fragments, leaving this screen with an
        // empty menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_anonymous2, container, false);
        TextView txtView = this.rootView.findViewById(R.id.textView2);
        // The size is in scale-independent pixels, so it follows the user's font-size setting.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // Html.fromHtml turns the markup into styled text with bold, italic and coloured spans,
        // and each <br /> becomes a line break.
        txtView.setText(Html.fromHtml(("Please <b><i>do not</b></i> use your real name for your account username - instead use an <b>anonymous</b> username to protect your privacy.<br /><br />For example: <font color=\"#E67856\"><i>blackcat5</i></font> or perhaps <font color=\"#E67856\"><i>greentea42</i></font><br /><br />This means that, in the unlikely event of our systems being hacked, your identity would be protected.<br /><br />Of course, like any cloud service, we take all reasonable security precautions to protect your data. But that's no guarantee!<br /><br />To help pick a username, simply request one by tapping <b><i>Request</b></i> on the registration page.<br /><br /><font color=\"#E67856\"><i><b>Please note that anonymous usernames are part of the terms and conditions for using mySymptoms.</i></b>")));
        return this.rootView;
    }
}
