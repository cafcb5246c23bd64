/*
 * Feeds a tabbed ViewPager with one file-category page per title in the file_picker_tabs string
 * array. getCount and getPageTitle both read that array, while getItem maps positions to fixed
 * categories. The array order therefore has to follow document, picture, video, audio, others, or
 * the titles will label the wrong lists.
 */
package com.branoro.filepicker.adapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.branoro.filepicker.R;
import com.branoro.filepicker.fragment.CategoryCommomFragment;
import com.branoro.filepicker.fragment.PictureFragment;
import com.branoro.filepicker.type.CategoryType;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public String[] tabTitles;

    public TabPagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        tabTitles = activity.getResources().getStringArray(R.array.file_picker_tabs);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past 4 fall back to another document list; they can only be reached if the
        // title array has more than five entries.
        switch (position) {
            case 0:
                return CategoryCommomFragment.create(CategoryType.DOCUMENT);
            case 1:
                return new PictureFragment();
            case 2:
                return CategoryCommomFragment.create(CategoryType.VIDEO);
            case 3:
                return CategoryCommomFragment.create(CategoryType.AUDIO);
            case 4:
                return CategoryCommomFragment.create(CategoryType.OTHERS);
            default:
                return CategoryCommomFragment.create(CategoryType.DOCUMENT);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
