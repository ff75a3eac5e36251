package app.screens2;

import android.view.View;
import android.widget.ImageButton;

class ToggleSelectedListener implements View.OnClickListener {
    /** The NewSearchFragment that owns this listener. */
    final NewSearchFragment owner;

    /**
     * Constructs the ToggleSelectedListener.
     * @param owner the NewSearchFragment that owns this listener
     */
    ToggleSelectedListener(NewSearchFragment owner) {
      this.owner = owner;
    }

/**
 * Flips multi-select mode and mirrors it in the button's selected state.
 */
public void onClick(View v) {
      owner.multiSelect = !owner.multiSelect;
      ImageButton ib = (ImageButton)v;
      ((ImageButton)v).setSelected(owner.multiSelect);

  }
}
