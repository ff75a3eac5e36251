/*
 * Click listener that calls sendReport on the report item screen.
 */
package app.screens2;

import android.view.View;

class OpenEditorOnClick implements View.OnClickListener {
    final ReportItemFragment owner;

    OpenEditorOnClick(ReportItemFragment f) {
        owner = f;
    }

    public void onClick(View v) {
        owner.sendReport();
    }
}
