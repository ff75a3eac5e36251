/*
 * Runnable that shows a short cloud-unavailable toast, looking up the fragment's activity only at
 * the moment it runs.
 */
package app.screens2;

import android.widget.Toast;

class ShowCloudUnavailableToast implements Runnable {
    final NewSearchFragment owner;

    ShowCloudUnavailableToast(NewSearchFragment f) {
        owner = f;
    }

    public void run() {
        Toast.makeText(owner.getActivity(),
                "Sorry - cloud database currently unavailable",
                Toast.LENGTH_SHORT).show();
    }
}
