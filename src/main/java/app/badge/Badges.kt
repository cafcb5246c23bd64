package app.badge

import androidx.fragment.app.Fragment
import app.update.TabFragmentBinder
import com.drarezo.widget.badge.Badge

/** The badge on the main screen's tab that shows this fragment (null when it is no tab). */
fun Fragment.getBadge(): Badge? = TabFragmentBinder.getBadge(this)
