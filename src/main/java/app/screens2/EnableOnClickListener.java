package app.screens2;

import android.view.View;

class EnableOnClickListener implements View.OnClickListener {
    /** The NewSearchFragment that owns this listener. */
    final NewSearchFragment owner;

    /**
     * Constructs the EnableOnClickListener.
     * @param owner the NewSearchFragment that owns this listener
     */
    EnableOnClickListener(NewSearchFragment owner) {
       this.owner = owner;
    }

/**
 * Creates an item from the search text, passing true.
 */
public void onClick(View v) {
      owner.createItemFromText(true);
  }
}
