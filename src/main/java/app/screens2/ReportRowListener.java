/*
 * Click handler for a view inside a search result row. It reads the id and uuid from the enclosing
 * row (the clicked view's parent), sets the owner's isPicker flag to true and passes both strings
 * to onSpecialRowClick.
 */
package app.screens2;

import android.view.View;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

class ReportRowListener implements View.OnClickListener {
    final NewSearchFragment screen;

    ReportRowListener(NewSearchFragment owner) {
        screen = owner;
    }

    public void onClick(View view) {
        View parentView = (View) view.getParent();
        TextView idView = (TextView) parentView.findViewById(R.id.id);
        String id = (String) idView.getText();
        TextView uuidView = (TextView) parentView.findViewById(R.id.uuid);
        String uuid = (String) uuidView.getText();

        screen.isPicker=true;
        screen.onSpecialRowClick(id, uuid);

    }
}
