package app.symptoms;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import analysis.UserRepository;
import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.Account;
import app.model.UserSettings;

/**
 * A tap on the diary's help overlay hides it for good: "firstTime_Diary" is stored in the user's
 * "firstTime" flags.
 */
class FirstTimeClickListener implements View.OnClickListener {
    final DiaryPageFragment owner;

    FirstTimeClickListener(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void onClick(View view) {
        owner.helpView.setVisibility(View.GONE);
        UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
        try {
            JSONObject jsonObject = new JSONObject(currentUser.userAttribs);
            JSONObject settings = jsonObject.getJSONObject("firstTime");
            settings.put("firstTime_Diary", false);
            currentUser.userAttribs = jsonObject.toString();
            new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), new Account(currentUser)).saveUserInTransaction(currentUser, true);
        } catch (JSONException e) {
            // no "firstTime" flags: the overlay was not shown from them
        }
    }
}
