/*
 * Opens the detail screen for a tapped search row. It reads the row's uuid from the text view
 * bound to R.id.uuid, ignores the no-match row, hides the keyboard, loads the FoodItem with that
 * uuid and shows a ResultDetailFragment for it with the search's reaction type.
 */
package app.results;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import app.model.FoodItem;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchResultsFragment owner;

    SearchItemClickListener(SearchResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The uuid of the ingested item in the clicked row; "-9" marks the placeholder row
        TextView uuidTxt = view.findViewById(R.id.uuid);
        String uuid = (String) uuidTxt.getText();

        // The no-match row built by runSearch binds -9 into the uuid column, so its text is "-9";
        // that row has no item to open.
        if (uuid.equalsIgnoreCase("-9")) return;

        InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, so it does not stay open over the detail screen.
        imm.hideSoftInputFromWindow(owner.resultList.getWindowToken(), 0);

        // The uuid read from the row is the lookup key for ingredientStore.
        FoodItem item = owner.ingredientStore.findByUuid(uuid);
        ResultDetailFragment fragment = ResultDetailFragment.newInstance(item, owner.reactionType);
        MySymptomsActivity activity = (MySymptomsActivity)owner.getActivity();
        activity.showFragment(fragment,true);
    }
}
