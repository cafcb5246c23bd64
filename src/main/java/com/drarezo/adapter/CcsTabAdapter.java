package com.drarezo.adapter;

import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.update.TabFragmentBinder;

/**
 * The pages of CcsMainActivity: the first tab's page and one page that the other tabs share (they
 * route inside it). Each page's fragment is named by its menu item's content description and made
 * once.
 */
public abstract class CcsTabAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 2;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private final Menu menu;

    public CcsTabAdapter(@NonNull FragmentManager fm, @NonNull Menu menu) {
        super(fm);
        this.menu = menu;
    }

    @Override
    public int getCount() {
        return Math.min(PAGE_COUNT, menu.size());
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) == null) {
            MenuItem menuItem = menu.getItem(position);
            Fragment fragment = TabFragmentBinder.createFragment(MenuItemCompat.getContentDescription(menuItem).toString());
            onItemFragmentCreated(menuItem, fragment);
            fragments.put(position, fragment);
        }
        return fragments.get(position);
    }

    public abstract void onItemFragmentCreated(MenuItem menuItem, Fragment fragment);
}
