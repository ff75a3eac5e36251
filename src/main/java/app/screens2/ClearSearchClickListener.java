package app.screens2;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    /** The NewSearchFragment whose search text is cleared on click. */
    final NewSearchFragment owner;

    /**
     * Constructs the ClearSearchClickListener.
     * @param owner the NewSearchFragment that owns this listener
     */
    ClearSearchClickListener(NewSearchFragment owner) {
        this.owner = owner;
    }

/**
 * Clears the text, then runs the text-changed search so the results match the now empty query.
 */
public void onClick(View v) {

        owner.searchText.getText().clear();
        owner.searchText.setText("");
        owner.searchIfTextChanged();
    }
}
