/*
 * Passes each radio group selection change to the detail fragment's selectPeriod, along with the
 * group and the newly checked button id.
 */
package app.results;

import android.widget.RadioGroup;

class RadioCheckedListener2 implements RadioGroup.OnCheckedChangeListener
    {
        final ResultDetailFragment fragment;

        RadioCheckedListener2(ResultDetailFragment fragment) { this.fragment = fragment; }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            fragment.selectPeriod(group, checkedId);
        }
    }
