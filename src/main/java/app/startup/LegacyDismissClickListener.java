/*
 * Close-button handler for the legacy upgrade error dialog; it does nothing itself, and the
 * AlertDialog dismisses on the tap.
 */
package app.startup;

import android.content.DialogInterface;

class LegacyDismissClickListener implements DialogInterface.OnClickListener {

    final LegacyUpgradeFragment owner;

    LegacyDismissClickListener(LegacyUpgradeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
