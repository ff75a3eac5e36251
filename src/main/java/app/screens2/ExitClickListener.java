/*
 * Click handler that asks the application to start a sync and then closes the owning loop-issue
 * dialog, which wires it to its close button.
 */
package app.screens2;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsApplication;

class ExitClickListener implements View.OnClickListener {
    final LoopIssueFragment owner;

    ExitClickListener(LoopIssueFragment owner) {
        this.owner=owner;
    }

    @Override
    public void onClick(View v) {
        MySymptomsApplication instance = MySymptomsApplication.getInstance();
        instance.requestSync();
        owner.dismiss();
    }
}
