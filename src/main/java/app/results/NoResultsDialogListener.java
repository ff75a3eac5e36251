/*
 * Positive-button handler for the no-results alert; it only cancels the dialog and leaves the
 * fragment it holds untouched.
 */
package app.results;

import android.content.DialogInterface;

class NoResultsDialogListener implements DialogInterface.OnClickListener
    {
        final LightResultSuspectsFragment fragment;

        NoResultsDialogListener(LightResultSuspectsFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            dialog.cancel();
        }
    }
