/*
 * Supplies one FavoritesListFragment per entry of the category string array. Each fragment is
 * created on first request and cached, so later calls, such as the activity's search calls, reach
 * the same instance. Each fragment gets the activity's intent extras as its arguments.
 */
package com.drarezo.favorites

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import com.branoro.connect.R

open class FavoritesPagerAdapter(var activity: FragmentActivity) : FragmentPagerAdapter(activity.supportFragmentManager) {
    private val categories: Array<String>
    /**
     * Same length as categories; an entry stays null until that page is first requested.
     */
    private val fragments: Array<Fragment?>
    override fun getCount(): Int {
        return categories.size
    }

    override fun getItem(position: Int): Fragment {
        if (fragments[position] == null) {
            val fragment =
                FavoritesListFragment.newInstance(position)
            fragment.arguments = activity.intent.extras
            fragments[position] = fragment
        }
        return fragments[position]!!
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position]
    }

    init {
        categories = activity.resources.getStringArray(R.array.p_favorites_category)
        fragments = arrayOfNulls(
            categories.size
        )
    }
}
