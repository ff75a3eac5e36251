/*
 * Runnable showing the same short error toast, using the activity passed in at construction rather
 * than asking the fragment for its activity at run time.
 */
package app.screens2;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

class ShowErrorToastAlt implements Runnable {
    final NewSearchFragment owner;
    final FragmentActivity activity;

    ShowErrorToastAlt(NewSearchFragment f, FragmentActivity a) {
        owner = f;
        activity = a;
    }

    public void run() {
        Toast.makeText(activity,
                "Sorry - something went wrong!",
                Toast.LENGTH_SHORT).show();
    }
}
