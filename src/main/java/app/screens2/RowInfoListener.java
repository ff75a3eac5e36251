/*
 * Click handler for duplicates-screen rows that tells the info button apart from other views by
 * id; for the other views it finds the enclosing row through the clicked view's parent and reads
 * its id and uuid text.
 */
package app.screens2;

import android.view.View;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

class RowInfoListener implements View.OnClickListener {
    final DuplicatesFragment owner;

    RowInfoListener(DuplicatesFragment owner) {
        this.owner=owner;
    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.infoButton) {

        } else {
            View parentView = (View) v.getParent();
            TextView idView = (TextView) parentView.findViewById(R.id.id);
            String id = (String) idView.getText();
            TextView uuidView = (TextView) parentView.findViewById(R.id.uuid);
            String uuid = (String) uuidView.getText();

        }
    }

}
