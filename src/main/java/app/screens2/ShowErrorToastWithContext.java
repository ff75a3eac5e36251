/*
 * Runnable that shows the short generic error toast on whatever Context the caller supplied,
 * independent of the fragment's own state.
 */
package app.screens2;

import android.content.Context;
import android.widget.Toast;

class ShowErrorToastWithContext implements Runnable {
    final NewSearchFragment owner;
    final Context context;

    ShowErrorToastWithContext(NewSearchFragment f, Context c) {
        owner = f;
        context = c;
    }

    public void run() {
        Toast.makeText(context,
                "Sorry - something went wrong!",
                Toast.LENGTH_SHORT).show();
    }
}
