/*
 * Stores the checked radio button's view id as the suspects screen's confidence setting, saves it,
 * and reruns that fragment's scoring so the scores reflect the new choice.
 */
package app.results;

import android.widget.RadioGroup;

class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    final LightResultSuspectsFragment owner;

    CheckedChangeListener(LightResultSuspectsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        owner.settings.confidenceSetting = id;
        owner.settingsStore.saveEntryInTransaction(owner.settings,false);
        owner.runScoreTask();
    }
}
