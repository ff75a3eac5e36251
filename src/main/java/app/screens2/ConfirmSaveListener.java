/*
 * Positive button of a save prompt on the item detail screen. It turns community sharing on for
 * the screen, copies that choice into the current user's alwaysShare setting, and hands the
 * settings back to SessionManager. It then plays the thanks animation for the captured change
 * type.
 */
package app.screens2;

import android.content.DialogInterface;

import app.account.SessionManager;
import app.model.UserSettings;

class ConfirmSaveListener implements DialogInterface.OnClickListener {
    final ItemDetailFragment owner;
    final ChangeType changeType;

    ConfirmSaveListener(ItemDetailFragment f, ChangeType c) {
        owner = f;
        changeType = c;
    }

    public void onClick(DialogInterface dialog, int id) {
        owner.communityShare = true;
        UserSettings userSettings = SessionManager.getInstance().getCurrentUser();
        userSettings.alwaysShare = owner.communityShare;
        SessionManager.getInstance().setCurrentUser(userSettings);
        owner.showThanksAnimation(changeType);
    }
}
