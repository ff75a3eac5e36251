/*
 * Forwards each change in the trend screen's radio group, with the newly checked button id, to the
 * owning fragment's selectRange.
 */
package app.results;

import android.widget.RadioGroup;

class ResultsTrendCheckedListener implements RadioGroup.OnCheckedChangeListener {

    final LightTrendChartFragment owner;

    ResultsTrendCheckedListener(LightTrendChartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        owner.selectRange(group, checkedId);
    }
}
