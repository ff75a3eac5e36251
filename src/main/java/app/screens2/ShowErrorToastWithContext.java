package app.screens2;

import android.content.Context;
import android.widget.Toast;

/**
 * Takes a plain Context, so no FragmentActivity is needed to show the toast.
 */
class ShowErrorToastWithContext implements Runnable {
    final ItemSearchFragment owner;
    final Context context;

    ShowErrorToastWithContext(ItemSearchFragment f, Context c) {
        owner = f;
        context = c;
    }

    public void run() {
        Toast.makeText(context,
                "Sorry - something went wrong!",
                Toast.LENGTH_SHORT).show();
    }
}
