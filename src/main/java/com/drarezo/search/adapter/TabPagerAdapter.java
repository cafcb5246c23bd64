/*
 * Builds the pages of the search view pager from a Menu: each menu item is one page, and its title
 * is the tab title. The item's content description must hold the fully qualified name of a
 * SearchResultFragment subclass. That class is instantiated by reflection the first time its page
 * is requested. Created fragments are cached by position in fragments, which getFragmentMap hands
 * out to other code. Only the two-argument constructor sets menu and fragments, so the
 * one-argument form leaves getItem and getCount without them.
 */
package com.drarezo.search.adapter;

import android.annotation.SuppressLint;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drarezo.search.fragment.SearchResultFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public Menu menu;
    public ArrayMap<Integer, SearchResultFragment> fragments;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @SuppressLint("RestrictedApi")
    public TabPagerAdapter(@NonNull FragmentActivity parent, @NonNull Menu menu) {
        this(parent.getSupportFragmentManager());
        this.menu = menu;
        // The map is sized to the menu, since it never holds more than one fragment per menu item.
        fragments = new ArrayMap<>(menu.size());
    }

    /**
     * Needs a public no-argument constructor on the named class; any failure, such as an unknown
     * name or a wrong type, is rethrown as a RuntimeException carrying the label.
     */
    private SearchResultFragment createFragment(@NonNull final String label) {
        try {
            Class fragment = Class.forName(label);
            return (SearchResultFragment) fragment.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can not find class " + label, e);
        }
    }

    public ArrayMap<Integer, SearchResultFragment> getFragmentMap() {
        return this.fragments;
    }

    @Override
    public SearchResultFragment getItem(int position) {
        // Cached by position: the first getItem(2) builds and stores the fragment, and later calls
        // return that same instance.
        SearchResultFragment f = fragments.get(position);
        if (f == null) {
            String label = MenuItemCompat.getContentDescription(menu.getItem(position)).toString();
            f = createFragment(label);
            // The fragment learns its own tab index here; AppResultFragment, for example, uses it
            // to switch to its tab on a more click.
            f.setPosition(position);
            fragments.put(position, f);
        }
        return f;
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return menu.getItem(position).getTitle();
    }
}
