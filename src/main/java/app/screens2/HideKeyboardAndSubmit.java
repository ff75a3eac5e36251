/*
 * Submit handler on the delete-account screen: hides the keyboard tied to the field's window, then
 * passes the field's current text, as a String, to confirmPassword.
 */
package app.screens2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class HideKeyboardAndSubmit implements View.OnClickListener {
    final DeleteAccountFragment owner;
    final EditText editText;
    HideKeyboardAndSubmit(DeleteAccountFragment f, EditText e) {
        owner = f;
        editText = e;
    }

    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager)
                owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // The text is read at click time, not at construction, so it reflects the last input.
        owner.confirmPassword(editText.getText().toString());
    }
}
