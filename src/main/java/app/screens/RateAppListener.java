/*
 * Opens the app's store listing when the rate button is clicked. When
 * MySymptomsActivity.initialized is true, a market: URI for the package is used; otherwise a fixed
 * web page on another store is used. If no app can handle the intent, a toast names the store that
 * failed.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.teldanex.mysymptoms.MySymptomsActivity;

class RateAppListener implements View.OnClickListener {

    final ReviewFragment fragment;

    RateAppListener(ReviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        String packageName = fragment.getActivity().getPackageName();
        // Falls back to the static package name when the activity reports none.
        if(packageName == null) packageName = MySymptomsActivity.packageName;

        Uri uri;

        if (MySymptomsActivity.initialized) {
            uri = Uri.parse("market://details?id=" + packageName);

        } else {
            uri = Uri.parse("http://www.amazon.com/gp/product/B009SN956A/ref=mas_pm_mysymptoms");
        }

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            fragment.startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {

            if(MySymptomsActivity.initialized) {
                Toast.makeText(fragment.getActivity(), "Couldn't open Play Store", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(fragment.getActivity(), "Couldn't open Amazon App Store", Toast.LENGTH_LONG).show();
            }
        }
    }
}
