/*
 * Forwards a tap on a clinician list row to ClinicianFragment.showClinicianInfo with the adapter
 * position; the row view and row id are not used.
 */
package app.screens;

import android.view.View;
import android.widget.AdapterView;

class ClinicianItemClickListener implements AdapterView.OnItemClickListener {
    final ClinicianFragment fragment;

    ClinicianItemClickListener(ClinicianFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id){
        fragment.showClinicianInfo(position);
    }
}
