package app.screens2;

import android.content.DialogInterface;

import app.account.SessionManager;
import app.model.UserSettings;

class ToggleOptionListener implements DialogInterface.OnMultiChoiceClickListener {
    /** The ItemDetailFragment that owns this multi-choice listener. */
    final ItemDetailFragment owner;

    /**
     * Constructs the ToggleOptionListener.
     * @param owner the ItemDetailFragment that owns this listener
     */
    ToggleOptionListener(ItemDetailFragment owner) {
       this.owner = owner;
    }

    /**
     * Checking the option means stop asking, so alwaysAsk is the inverse of isChecked. The user is
     * written back so the change is kept.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        UserSettings user = SessionManager.getInstance().getCurrentUser();
        // a choice was clicked
        user.alwaysAsk = !isChecked;
        SessionManager.getInstance().setCurrentUser(user);

    }
}
