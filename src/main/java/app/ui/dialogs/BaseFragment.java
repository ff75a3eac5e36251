/*
 * Fragment base class with helpers for screen tracking and for running work once the session is
 * ready, on the UI thread and only while the fragment is attached.
 */
package app.ui.dialogs;

import androidx.fragment.app.Fragment;

import app.account.SessionManager;
import app.model.UserSettings;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

public class BaseFragment extends Fragment {

    /**
     * requireActivity() throws when the fragment is detached, so calls made while detached are
     * reported instead of run.
     */
    private void runOnUiThreadWhenAttached(Runnable r) {
        if (isAdded()) {
            requireActivity().runOnUiThread(r);
        } else {
            MySymptomsApplication.getInstance().reportError("runOnUIThreadWhenUserLoggedIn isAdded == false");
        }
    }

    public void trackScreen(String screen) {
        // Tracking happens only for a signed-in user who has opted into analytics.
        UserSettings user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            if (user.analyticsOptedIn) {
                ((MySymptomsActivity) getActivity()).analytics.setCurrentScreen(getActivity(), screen, screen);
            }
        }
    }

    protected void runWhenAuthReady(Runnable r){
        SessionManager.getInstance().runWhenReady(() -> runOnUiThreadWhenAttached(r));
    }

}
