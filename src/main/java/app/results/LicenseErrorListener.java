package app.results;

import android.content.DialogInterface;

import com.teldanex.mysymptoms.MySymptomsActivity;

/**
 * Closes the "Licensing Issue" dialog of LightResultsFragment.
 */
class LicenseErrorListener implements DialogInterface.OnClickListener
    {
        final LightResultsFragment fragment;
        final MySymptomsActivity activity;

        LicenseErrorListener(LightResultsFragment fragment, MySymptomsActivity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            dialog.cancel();
        }
    }
