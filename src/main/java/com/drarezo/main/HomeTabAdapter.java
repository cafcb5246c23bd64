/*
 * Pager adapter with one tab fragment per item of the given menu. Each fragment is built by
 * TabFragmentBinder from the item's content description and cached by position in a SparseArray.
 * Item ids and titles are read from the menu. onFragmentCreated is a hook, overridden in
 * HomeFragment, that runs when a fragment is built or attached to the pager.
 */
package com.drarezo.main;

import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.update.TabFragmentBinder;

import io.reactivex.annotations.NonNull;

public class HomeTabAdapter extends FragmentPagerAdapter {
    public SparseArray<Fragment> fragments;
    public Menu menu;

    public HomeTabAdapter(@NonNull FragmentManager fm, @NonNull Menu menu) {
        super(fm);
        this.menu = menu;
        fragments = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // Reads the menu on each call, so the page count follows the menu's current size.
        return menu.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) == null) {
            MenuItem menuItem = menu.getItem(position);
            // A menu item without a content description makes toString throw a
            // NullPointerException.
            Fragment fragment = TabFragmentBinder.createFragment(MenuItemCompat.getContentDescription(menuItem).toString());
            // The hook runs before caching, so it sees each newly built fragment exactly once from
            // this path.
            onFragmentCreated(menuItem, fragment);
            fragments.put(position, fragment);
        }
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names fragments with this id, so a stored fragment is matched to
        // its menu item id rather than to its position.
        return menu.getItem(position).getItemId();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return menu.getItem(position).getTitle();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // When the FragmentManager already holds the fragment, for example after a restore, super
        // returns it without calling getItem. Running the hook here covers those fragments, and a
        // newly built one reaches the hook both here and in getItem.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Fragment) {
            Fragment fragment1 = ((Fragment) fragment);
            MenuItem menuItem = menu.getItem(position);
            onFragmentCreated(menuItem, fragment1);
        }
        return fragment;
    }

    /**
     * Empty by default; subclasses override it to react to each tab fragment.
     */
    public void onFragmentCreated(MenuItem menuItem, Fragment fragment) {
    }
}
