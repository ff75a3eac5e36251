package app.startup;

import android.view.View;

/**
 * Register button: first explains anonymous usernames; its Register button goes on to
 * registration (StartSessionClickListener).
 */
class RegisterButtonListener implements View.OnClickListener {
    final LoginFragment fragment;

    RegisterButtonListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnonymousNameFragment info = new AnonymousNameFragment();
        fragment.getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, info)
                .commit();
    }
}
