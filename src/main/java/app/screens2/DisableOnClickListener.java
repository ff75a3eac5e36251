package app.screens2;

import android.view.View;

class DisableOnClickListener implements View.OnClickListener {
    /** The NewSearchFragment that owns this listener. */
    final NewSearchFragment owner;

    /**
     * Constructs the DisableOnClickListener.
     * @param owner the NewSearchFragment that owns this listener
     */
    DisableOnClickListener(NewSearchFragment owner) {
      this.owner = owner;
    }

/**
 * Creates an item from the search text, passing false.
 */
public void onClick(View v) {
      owner.createItemFromText(false);
  }
}
