/*
 * Click listener that ends the loop detail screen's edit mode by calling exitEditing.
 */
package app.screens2;

import android.view.View;

class CompleteEditOnClick implements View.OnClickListener {
    final LoopDetailFragment owner;

    CompleteEditOnClick(LoopDetailFragment f) {
        owner = f;
    }

    public void onClick(View v) {
        owner.exitEditing();
    }
}
