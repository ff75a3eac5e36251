/*
 * Register-button handler on the legacy upgrade screen: opens the passcode screen, passing false
 * and the owner's selected account.
 */
package app.startup;

import android.view.View;

class LegacyRegisterClickListener implements View.OnClickListener {

    final LegacyUpgradeFragment owner;

    LegacyRegisterClickListener(LegacyUpgradeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.mainActivity.showPasscodeScreen(false, this.owner.selectedAccount);
    }
}
