/*
 * Runnable that shows a short generic error toast on the activity captured at construction, so it
 * does not depend on the fragment still being attached when it runs.
 */
package app.screens2;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

class ShowErrorToast implements Runnable {
    final NewSearchFragment owner;
    final FragmentActivity activity;

    ShowErrorToast(NewSearchFragment f, FragmentActivity a) {
        owner = f;
        activity = a;
    }

    public void run() {
        Toast.makeText(activity,
                "Sorry - something went wrong!",
                Toast.LENGTH_SHORT).show();
    }
}
