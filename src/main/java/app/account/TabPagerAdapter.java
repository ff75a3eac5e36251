/*
 * Supplies a ViewPager2 with an ordered list of fragments. addFragment appends to the list, the
 * item count is the list size, and each position returns the stored fragment instance rather than
 * building a new one.
 */
package app.account;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStateAdapter {

    private ArrayList fragments = new ArrayList();

    public TabPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // Position indexes the list in insertion order, so the first fragment added is page 0.
        return (Fragment)fragments.get(position);
    }
}
