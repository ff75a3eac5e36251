/*
 * Opens the detail of a tapped suspect row. The row's SymptomScoreView is read back from the
 * results list, and its item, which must be a FoodItem, is passed to
 * LightResultSuspectsFragment.openResult.
 */
package app.results;

import android.view.View;
import android.widget.AdapterView;

import app.model.FoodItem;
import model.SymptomScoreView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final LightResultSuspectsFragment owner;

    ListItemClickListener(LightResultSuspectsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SymptomScoreView details = (SymptomScoreView)owner.resultsList.getItemAtPosition(i);
        FoodItem f = (FoodItem)details.item;
        owner.openResult(f);
    }
}
