/*
 * Handles the No answer to a survey prompt: through the outer fragment, it stores the current time
 * in the given format and the response NO in the user settings, clears the application's flagC and
 * cancels the dialog.
 */
package app.symptoms;

import android.content.DialogInterface;

import app.model.UserSettings;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

class SurveyNoClickListener implements android.content.DialogInterface.OnClickListener {
    final DiaryPageFragment outer;
    final SimpleDateFormat format;
    final UserSettings survey;

    SurveyNoClickListener(DiaryPageFragment outer, SimpleDateFormat format, UserSettings survey) {
        this.outer = outer;
        this.format = format;
        this.survey = survey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.putUserSetting("ibs_survey_1_date", format.format(new Date()), survey);
        outer.putUserSetting("ibs_survey_1_response", "NO", survey);
        MySymptomsApplication.flagC = false;
        dialog.cancel();
    }
}
