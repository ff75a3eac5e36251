/*
 * Turns a tap on the More list into navigation, counting adapter positions in the same order
 * buildMenu adds entries. Two offsets absorb the optional rows: offset becomes 1 when the user
 * lacks the premium entitlement, because the upgrade row takes position 1, and researchOffset
 * becomes 1 when owner.researchEnabled is true. Header and footer positions match no branch, so
 * tapping them does nothing. Most rows open a fragment through the host activity; the two social
 * rows launch an external view intent instead.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.billing.LicenseManager;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

class MoreMenuItemClickListener implements AdapterView.OnItemClickListener {
    final MoreFragment owner;

    MoreMenuItemClickListener(MoreFragment owner) {
        super();
        this.owner=owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id){

        // rows shifted by the optional "Upgrade to Premium" row
        int offset = 0;
        // rows shifted by the optional "Research Studies" row
        int researchOffset = 0;
        // The cast fails if the host is not a MySymptomsActivity.
        MySymptomsActivity activity = (MySymptomsActivity) owner.getActivity();


        if(owner.researchEnabled){
            researchOffset = 1;
        }

        // Checked again on every tap, so it must give the same answer it gave when buildMenu laid
        // out the rows, or every later position is off by one.
        if(!LicenseManager.isEntitled(activity, "premium")){
            if(position == 1){
                // purchase dialog
                PurchaseSubscriptionFragment2 af2 = PurchaseSubscriptionFragment2.newInstance(null);
                // The purchase screen is added over the whole content area with a slide-up
                // animation, without replacing the current fragment and without a back stack
                // entry.
                FragmentManager fm2 = activity.getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.setCustomAnimations(R.anim.slide_bottom_up,R.anim.slide_bottom_down);
                ft2.add(android.R.id.content, af2);

                ft2.commit();
            }
            // Applied even after position 1 was handled; with offset 1 the next branch starts at
            // position 2, so the upgrade tap matches nothing else.
            offset += 1;
        }

        // MANAGE
        if(position == offset + 1) {
            // Example: a premium user has offset 0, so Subscriptions is at position 1; a free user
            // has offset 1, so it moves to 2.
            activity.showFragment(new SubscriptionStatusFragment(), true);
        }else if(position == offset + 2){
            activity.showFragment(new RemindersFragment(), true);
        }else if(position == offset + 3){
            activity.showFragment(new AccountFragment(), true);
        }else if(position == offset + 4 && owner.researchEnabled){
            // Without research, this position holds the REPORTS header, and the researchEnabled
            // test keeps it from opening anything.
            activity.showFragment(new ResearchStudiesFragment(), true);
        // REPORTS
        }else if(position == offset + 5 + researchOffset){
            // REPORTS rows come after their header, which sits at offset + 4 + researchOffset.
            activity.showFragment(new ExportDiaryFragment(), true);
        }else if(position == offset + 6 + researchOffset){
            activity.showFragment(new ClinicianFragment(), true);
        // INFO
        }else if(position == offset + 8 + researchOffset){
            // INFO rows start at 8 because position offset + 7 + researchOffset holds the INFO
            // header.
            activity.showFragment(new IntroFragment(), true);
        }else if(position == offset + 9 + researchOffset){
            activity.showFragment(WebFragment.newInstance("FAQs", "https://diaryapp.example/faqs", false), true);
        }else if(position == offset + 10 + researchOffset){
            activity.showFragment(WebFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm", false), true);
        }else if(position == offset + 11 + researchOffset){
            activity.showFragment(new AboutFragment(), true);
        }else if(position == offset + 12 + researchOffset){
            activity.showFragment(new ReviewFragment(), true);
        }else if(position == offset + 13 + researchOffset){
            // If starting the activity throws, the exception is caught and a failure toast is
            // shown; the thanks toast appears only after startActivity returns.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://twitter.com/exampleapp"));
                owner.startActivity(intent);
                Toast.makeText(owner.getActivity(), "Thanks!", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(owner.getActivity(), "Sorry - something went wrong!", Toast.LENGTH_LONG).show();
            }
        }else if(position == offset + 14 + researchOffset){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/pages/ExampleApp/100000000000000"));
                owner.startActivity(intent);
                Toast.makeText(owner.getActivity(), "Thanks!", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(owner.getActivity(), "Sorry - something went wrong!", Toast.LENGTH_LONG).show();
            }
        // CONTACT
        }else if(position == offset + 16 + researchOffset){
            // The CONTACT header occupies offset + 15 + researchOffset, and these two rows follow
            // it.
            activity.showFragment(new ReportIssueFragment(), true);
        }else if(position == offset + 17 + researchOffset){
            // Calls the package-private MoreFragment method that builds the enhancement email.
            owner.sendEnhancementEmail();
        }
    }
}
