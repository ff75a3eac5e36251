/*
 * Forwards the id of the newly checked radio button to the search screen's onSourceToggled.
 */
package app.screens2;

import android.widget.RadioGroup;

class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final NewSearchFragment owner;

    RadioCheckedListener(NewSearchFragment f) {
        owner = f;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        owner.onSourceToggled(checkedId);
    }
}
