package app.screens2;

import android.content.DialogInterface;

import app.account.SessionManager;
import app.model.UserSettings;

class ResetDialogListener implements DialogInterface.OnClickListener {
    /** The ItemDetailFragment that owns this dialog listener. */
    final ItemDetailFragment host;

    /** The ChangeType passed on to finishSave. */
    final ChangeType dialogParent;

    /**
     * Constructs the ResetDialogListener.
     * @param host the ItemDetailFragment that owns this listener
     * @param dialogParent the ChangeType to forward to finishSave
     */
    ResetDialogListener(ItemDetailFragment host, ChangeType dialogParent) {
         this.host = host;
          this.dialogParent = dialogParent;
     }

/**
 * Turns community sharing off and stores that on the current user before finishing the save with
 * the given ChangeType.
 */
public void onClick(DialogInterface dialog, int id) {

      host.communityShare = false;

      UserSettings setting = SessionManager.getInstance().getCurrentUser();
      setting.alwaysShare = host.communityShare;
      SessionManager.getInstance().setCurrentUser(setting);

      host.finishSave(dialogParent);

  }
}
