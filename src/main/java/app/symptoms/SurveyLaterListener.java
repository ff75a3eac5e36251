/*
 * Records a "later" answer to a survey prompt. It stores today's date, formatted with the given
 * pattern, and the response "LATER" as two user settings through the diary fragment. It then turns
 * off the application-wide survey prompt flag and cancels the dialog.
 */
package app.symptoms;

import android.content.DialogInterface;

import app.model.UserSettings;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

class SurveyLaterListener implements DialogInterface.OnClickListener {
    final DiaryPageFragment outer;
    final SimpleDateFormat format;
    final UserSettings survey;

    SurveyLaterListener(DiaryPageFragment outer, SimpleDateFormat format, UserSettings survey) {
        super();
        this.outer = outer;
        this.format = format;
        this.survey = survey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.outer.putUserSetting("ibs_survey_1_date", this.format.format(new Date()), this.survey);
        this.outer.putUserSetting("ibs_survey_1_response", "LATER", this.survey);
        MySymptomsApplication.showSurveyPrompt = false;
        dialog.cancel();
    }
}
