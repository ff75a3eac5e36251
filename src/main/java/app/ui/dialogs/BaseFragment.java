package app.ui.dialogs;

import androidx.fragment.app.l0_2;

import app.account.SessionManager;
import app.model.UserSettings;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

public class BaseFragment extends l0_2 {

    private void runOnUiThreadWhenAttached(Runnable r) {
        if (Q0()) {
            h2().runOnUiThread(r);
        } else {
            MySymptomsApplication.getInstance().reportError("runOnUIThreadWhenUserLoggedIn isAdded == false");
        }
    }

    public void trackScreen(String screen) {
        UserSettings user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            if (user.analyticsOptedIn) {
                ((MySymptomsActivity) d0()).analytics.setCurrentScreen(d0(), screen, screen);
            }
        }
    }

    protected void runWhenAuthReady(Runnable r){
        SessionManager.getInstance().runWhenReady(() -> runOnUiThreadWhenAttached(r));
    }

}
