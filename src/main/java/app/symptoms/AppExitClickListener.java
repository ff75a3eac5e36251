/*
 * On any dialog button click, asks the application singleton to start a sync; which button was
 * pressed and which dialog it came from are ignored.
 */
package app.symptoms;

import android.content.DialogInterface;

import com.teldanex.mysymptoms.MySymptomsApplication;

class AppExitClickListener implements android.content.DialogInterface.OnClickListener {
    final DiaryPageFragment outer;

    AppExitClickListener(DiaryPageFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        MySymptomsApplication.getInstance().startSync();
    }
}
