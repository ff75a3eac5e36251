/*
 * Shows a privacy notice asking new users to pick an anonymous username, with register and login
 * buttons that both close the intro through the hosting IntroActivity. onCreateView inflates the
 * layout and keeps its root view. onStart, which runs after it, finds the two buttons in that
 * stored view and attaches SignupClickListener and LoginClickListener. The two listeners differ
 * only in the value they store in MySymptomsApplication.isOptedIn before closing.
 */
package app.startup;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ui.dialogs.BaseFragment;

public class AnonymousInfoFragment extends BaseFragment {
    private View rootView;

    @Override
    public void onStart() {
        super.onStart();
        // rootView was set in onCreateView, which the fragment lifecycle runs before onStart, so
        // this lookup finds the inflated buttons.
        Button registerButton = (Button) this.rootView.findViewById(com.teldanex.mysymptoms.R.id.registerButton);
        SignupClickListener signupClickListener = new SignupClickListener(this);
        registerButton.setOnClickListener(signupClickListener);
        ((Button) this.rootView.findViewById(com.teldanex.mysymptoms.R.id.loginButton)).setOnClickListener(new LoginClickListener(this));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Opting into the options menu is what makes onCreateOptionsMenu run, and there the menu
        // is cleared, so this screen shows no menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(com.teldanex.mysymptoms.R.layout.screen_anonymous2, viewGroup, false);
        this.rootView = inflate;
        TextView textView = (TextView) inflate.findViewById(com.teldanex.mysymptoms.R.id.textView2);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the notice is 16 scaled pixels and follows the
        // user's font size setting.
        textView.setTextSize(2, 16.0f);
        // Html.fromHtml turns the bold, italic, line-break and font-color tags into styled spans
        // before the text is set.
        textView.setText(Html.fromHtml("Please <b><i>do not</b></i> use your real name for your account username - instead use an <b>anonymous</b> username to protect your privacy.<br /><br />For example: <font color=\"#E67856\"><i>blackcat5</i></font> or perhaps <font color=\"#E67856\"><i>greentea42</i></font><br /><br />This means that, in the unlikely event of our systems being hacked, your identity would be protected.<br /><br />Of course, like any cloud service, we take all reasonable security precautions to protect your data. But that's no guarantee!<br /><br />To help pick a username, simply request one by tapping <b><i>Request</b></i> on the registration page.<br /><br /><font color=\"#E67856\"><i><b>Please note that anonymous usernames are part of the terms and conditions for using HealthNotebook.</i></b>"));
        return this.rootView;
    }
}
