package app.results;

import android.widget.RadioGroup;

/**
 * Stores the period preset chosen in LightResultsFragment's radio group and lists the symptoms
 * again for that period.
 */
class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener
    {
        final LightResultsFragment fragment;

        RadioCheckedListener(LightResultsFragment fragment) { this.fragment = fragment; }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            fragment.analysisConfig.periodPreset = fragment.radioIdToPeriod(checkedId);
            fragment.analysisConfigDao.saveEntryInTransaction(fragment.analysisConfig, true);
            fragment.populateList();
        }
    }
