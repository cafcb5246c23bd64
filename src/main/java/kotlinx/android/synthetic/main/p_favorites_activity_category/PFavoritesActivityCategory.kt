package kotlinx.android.synthetic.main.p_favorites_activity_category

import android.app.Activity
import com.branoro.connect.R
import com.drarezo.widget.McSearchView
import com.drarezo.widget.McViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

// The view accessors Kotlin Android Extensions gives an Activity for p_favorites_activity_category.xml.

inline val Activity.appbar: AppBarLayout
    get() = findViewById(R.id.appbar)

inline val Activity.searchView: McSearchView
    get() = findViewById(R.id.searchView)

inline val Activity.tab_layout: TabLayout
    get() = findViewById(R.id.tab_layout)

inline val Activity.viewpager: McViewPager
    get() = findViewById(R.id.viewpager)
