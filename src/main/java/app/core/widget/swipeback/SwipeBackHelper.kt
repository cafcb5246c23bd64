package app.core.widget.swipeback

import android.app.Activity
import android.view.ViewGroup
import com.drarezo.base.swipebackhelper.SwipeBackActivity
import com.drarezo.base.swipebackhelper.SwipeBackLayout
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * The swipe-back page of an activity: the first call puts a SwipeBackLayout between the window's
 * decor view and its content; the swipe is on when the activity supports it (isSupportSwipeBack).
 */
object SwipeBackHelper {

    private val pages = WeakHashMap<Activity, WeakReference<SwipeBackPage>>()

    @JvmStatic
    fun getCurrentPage(activity: Activity): SwipeBackPage {
        pages[activity]?.get()?.let { return it }
        return SwipeBackPage(activity).also { pages[activity] = WeakReference(it) }
    }

    class SwipeBackPage(activity: Activity) {
        val swipeBackLayout: SwipeBackLayout = SwipeBackLayout(activity)

        init {
            val decor = activity.window.decorView as ViewGroup
            val content = decor.getChildAt(0)
            if (content != null) {
                decor.removeView(content)
                swipeBackLayout.addView(content)
            }
            decor.addView(swipeBackLayout, 0)
            swipeBackLayout.tag = this
            swipeBackLayout.isEnabled = (activity as? SwipeBackActivity)?.isSupportSwipeBack() ?: false
        }

        fun reset() {
            swipeBackLayout.reset()
        }
    }
}
