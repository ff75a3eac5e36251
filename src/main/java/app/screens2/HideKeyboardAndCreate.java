/*
 * Click handler on the delete-account screen that closes the soft keyboard attached to the given
 * field's window and then dismisses the fragment, without submitting anything.
 */
package app.screens2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class HideKeyboardAndCreate implements View.OnClickListener {
    final DeleteAccountFragment owner;
    final EditText editText;
    HideKeyboardAndCreate(DeleteAccountFragment f, EditText e) {
        owner = f;
        editText = e;
    }

    /**
     * The keyboard is hidden before the dialog closes; the field's text is not read here.
     */
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager)
                owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token identifies which window's keyboard to close; HIDE_NOT_ALWAYS
        // leaves a keyboard that was opened with SHOW_FORCED in place.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        owner.dismiss();
    }
}
