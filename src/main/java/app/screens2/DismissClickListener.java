/*
 * Click handler that closes the owning loop-issue dialog without changing any data.
 */
package app.screens2;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final LoopIssueFragment owner;

    DismissClickListener(LoopIssueFragment owner) {
        this.owner=owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
