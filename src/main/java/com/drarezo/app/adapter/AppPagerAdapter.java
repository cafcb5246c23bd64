/*
 * Pager with a single page, an AppStoreFragment built with argument 1, titled from the app_tabs
 * string array.
 */
package com.drarezo.app.adapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drarezo.app.fragment.AppStoreFragment;
import com.branoro.connect.R;

public class AppPagerAdapter extends FragmentPagerAdapter {

    public String[] titles;

    public AppPagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        titles = activity.getResources().getStringArray(R.array.app_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; position is ignored.
        return AppStoreFragment.newInstance(1);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only position 0 is reached, since getCount is 1.
        return titles[position];
    }
}
