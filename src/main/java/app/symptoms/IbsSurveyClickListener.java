/*
 * When the survey dialog's button is pressed, opens the survey page in a viewing activity, records
 * in user settings when it was answered and that it was, and then closes the dialog.
 */
package app.symptoms;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.model.UserSettings;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

class IbsSurveyClickListener implements DialogInterface.OnClickListener {
    final DiaryPageFragment host;
    final SimpleDateFormat dateFormat;
    final UserSettings surveyState;
    IbsSurveyClickListener(DiaryPageFragment diaryPage, SimpleDateFormat format, UserSettings settings) {
        host = diaryPage;
        dateFormat = format;
        surveyState = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The survey activity is started before the settings are written, and the dialog is
        // cancelled last.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://survey.example/ibs"));
        host.startActivity(intent);

        // Prefs to remember if the survey msg should be displayed or not
        host.putUserSetting("ibs_survey_1_date", dateFormat.format(new Date()), surveyState);
        host.putUserSetting("ibs_survey_1_response", "DONE", surveyState);
        // Clears the static app-wide flag so the survey is not offered again while this process
        // runs, separately from the stored settings.
        MySymptomsApplication.showIbsSurvey = false;

        dialog.cancel();
    }
}
