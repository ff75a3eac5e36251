/*
 * Runs the onboarding flow as a ViewPager2 of pages with swiping turned off. It also acts as the
 * OnboardingHost that every page calls to move forward or back and to store what the user entered.
 * onCreateView builds the fixed page order and gives each page this host. onResume hides the
 * status and action bars and hands the host again to the pages held by the child fragment manager.
 * Answers stay in this object's fields. Passing the last page, or calling reset, restores the bars
 * through exitOnboarding and then calls launchMainScreen.
 */
package onboarding;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.account.SessionManager;
import app.account.TabPagerAdapter;
import app.screens.PurchaseSubscriptionFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.List;

public class OnboardingFragment extends app.ui.dialogs.BaseFragment implements app.startup.Resettable, OnboardingHost {
    ViewPager2 pager;
    TabPagerAdapter pagerAdapter;
    private String name;
    private String email;
    private String password;
    /**
     * These raw lists start empty in onCreate; the setters replace them wholesale instead of
     * merging into them.
     */
    public ArrayList symptoms;
    public ArrayList conditions;
    /** How the user heard of the app (InboundFragment). */
    public ArrayList inbound;
    public boolean finished = false;

    @Override
    public void setConditions(ArrayList conditions) {
        this.conditions = conditions;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar; exitOnboarding sets
            // SYSTEM_UI_FLAG_VISIBLE to undo it, and it shows the action bar hidden below.
            int flags = android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
            android.view.Window window = activity.getWindow();
            android.view.View view = window.getDecorView();
            view.setSystemUiVisibility(flags);
            if (activity instanceof AppCompatActivity) {
                ((AppCompatActivity)activity).getSupportActionBar().hide();
            }
        }
        // Hand this host to every added onboarding page
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof OnboardingPageFragment) {
                OnboardingPageFragment pageFragment = (OnboardingPageFragment)fragment;
                // A page recreated by the fragment manager is a new instance, and host is a plain
                // field, not saved state, so without this step such a page would have no host.
                if (fragment.isAdded()) {
                    pageFragment.setHost(this);
                }
            }
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Fresh empty lists, so the getters return lists even if a page never submits.
        symptoms = new ArrayList();
        conditions = new ArrayList();
        inbound = new ArrayList();
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_onboarding, container, false);
        trackScreen("OnboardingFragment");
        pager = rootView.findViewById(R.id.viewPager2);
        // With swiping off, the page changes only through nextPage and previousPage.
        pager.setUserInputEnabled(false);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getLifecycle());
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        // Pages are added in the order the user sees them. Page1Fragment is index 0, and the
        // PurchaseSubscriptionFragment added last is index 12 of 13.
        OnboardingPageFragment page1 = new Page1Fragment();
        page1.setHost(this);
        pagerAdapter.addFragment(page1);

        OnboardingPageFragment fragment0 = new TermsPageFragment();
        fragment0.setHost(this);
        pagerAdapter.addFragment(fragment0);

        OnboardingPageFragment fragment1 = new OnboardIntro2Fragment();
        fragment1.setHost(this);
        pagerAdapter.addFragment(fragment1);

        OnboardingPageFragment fragment2 = new OnboardIntro3Fragment();
        fragment2.setHost(this);
        pagerAdapter.addFragment(fragment2);

        OnboardingPageFragment fragment8 = new SymptomsFragment();
        fragment8.setHost(this);
        pagerAdapter.addFragment(fragment8);


        OnboardingPageFragment fragment7 = new ConditionFragment();
        fragment7.setHost(this);
        pagerAdapter.addFragment(fragment7);

        OnboardingPageFragment fragment9 = new InboundFragment();
        fragment9.setHost(this);
        pagerAdapter.addFragment(fragment9);

        OnboardingPageFragment fragment3 = new TermsFragment();
        fragment3.setHost(this);
        pagerAdapter.addFragment(fragment3);

        OnboardingPageFragment fragment4 = new UsernameFragment();
        fragment4.setHost(this);
        pagerAdapter.addFragment(fragment4);

        OnboardingPageFragment fragment5 = new PasswordFragment();
        fragment5.setHost(this);
        pagerAdapter.addFragment(fragment5);

        OnboardingPageFragment fragment6 = new EmailFragment();
        fragment6.setHost(this);
        pagerAdapter.addFragment(fragment6);

        OnboardingPageFragment fragment10 = new AllSetFragment();
        fragment10.setHost(this);
        pagerAdapter.addFragment(fragment10);


        // This page is not an OnboardingPageFragment, so it gets no setHost call; this fragment is
        // passed to getInstance instead.
        PurchaseSubscriptionFragment purchaseSubscriptionFragment = PurchaseSubscriptionFragment.getInstance(this);
        pagerAdapter.addFragment(purchaseSubscriptionFragment);

        pager.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        pager.setAdapter(pagerAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter once the view is gone; onCreateView builds a new adapter and new
        // pages next time.
        pager.setAdapter(null);
    }

    @Override
    public void setName(String name) {
        // Stored lowercased and trimmed, so " AbC " becomes "abc"; a null name throws
        // NullPointerException.
        this.name = name.toLowerCase().trim();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void reset() {
        // Ends the same way as passing the last page in nextPage.
        exitOnboarding();
        launchMainScreen();
    }


    public void launchMainScreen() {
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        SessionManager sessionManager = SessionManager.getInstance();
        // Session readiness is signalled before the activity finishes the login flow.
        sessionManager.notifyReady();
        activity.finishLogin();
    }

    @Override
    public void nextPage() {
        // pager is null until onCreateView has run, and in that case the call does nothing.
        if (pager == null) {
            return;
        }
        // With 13 pages the last index is 12. From item 11 this moves to 12; from 12 it ends
        // onboarding instead of moving.
        if (pager.getCurrentItem() < pagerAdapter.getItemCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            exitOnboarding();
            launchMainScreen();
        }
    }

    @Override
    public void exitOnboarding() {
        // Undoes the onResume setup: it removes the offer fragment, passes null to
        // PurchaseSubscriptionFragment.setInstance, makes the system UI visible and shows the
        // action bar. It neither changes page nor launches the main screen.
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        activity.removeOfferFragment();
        PurchaseSubscriptionFragment.setInstance(null);
        android.view.Window w = getActivity().getWindow();
        android.view.View v = w.getDecorView();
        v.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_VISIBLE);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public void previousPage() {
        // Does nothing on the first page, so the index never goes below 0.
        if (pager.getCurrentItem() > 0)
            pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    @Override
    public void setEmail(String email) {
        // Lowercased and trimmed the same way as setName.
        this.email = email.toLowerCase().trim();
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    @Override
    public boolean isReady() {
        // Reports ready unconditionally; no state is checked.
        return true;
    }

    @Override
    public void setPassword(String password) {
        // Stored exactly as entered, with no trimming or case change, unlike name and email.
        this.password = password;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    @Override
    public void setSymptoms(ArrayList symptoms) {
        this.symptoms = symptoms;
    }

    @Override
    public ArrayList getSymptoms() {
        return this.symptoms;
    }

    @Override
    public ArrayList getConditions() {
        return this.conditions;
    }

    @Override
    public void setInbound(ArrayList inbound) {
        this.inbound = inbound;
    }

    @Override
    public ArrayList getInbound() {
        return this.inbound;
    }
}
