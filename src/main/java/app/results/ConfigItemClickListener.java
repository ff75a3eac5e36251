/*
 * Handles taps on the analysis options list: one row toggles the intensity setting and saves it,
 * and any tap has the owning fragment rebuild the list.
 */
package app.results;

import android.view.View;
import android.widget.AdapterView;

class ConfigItemClickListener implements AdapterView.OnItemClickListener {
    final ConfigureAnalysisFragment owner;

    ConfigItemClickListener(ConfigureAnalysisFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parentView, View childView,
                            int position, long id) {
        // Index 3 of the items built by rebuildItems is the Use Outcome Intensity row, which
        // exists only when the intensity section is added.
        if(position == 3) {
            owner.analysisConfig.useIntensity = !owner.analysisConfig.useIntensity;
            owner.analysisConfigDao.saveEntryInTransaction(owner.analysisConfig, true);
        }

        owner.rebuildItems();
    }
}
