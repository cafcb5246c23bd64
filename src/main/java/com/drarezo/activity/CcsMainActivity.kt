/*
 * Hosts the app's tabs in a pager with two pages and a bottom navigation bar of four entries. A
 * tapped menu item's order is its tab index: index 0 shows page 0, and any other index shows page
 * 1 and sets a route through RouteBridge. mCurrentIndex, the pending route and params, and
 * currentFragment are the shared state. EventBus events run the update check, show or hide the bar
 * and set badge counts. Most of the listener callbacks forward to currentFragment when it is not
 * null.
 */
package com.drarezo.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.drarezo.adapter.CcsTabAdapter
import com.drarezo.base.BaseActivity
import com.drarezo.ccs.fragment.CcsBaseFragment
import com.drarezo.event.UpdateTabUnreadEventEx
import com.drarezo.main.MainHelper
import com.drarezo.start.activity.LoginActivity
import com.drarezo.util.SizeUtils
import com.drarezo.widget.McViewPager
import com.drarezo.widget.badge.QBadgeView
import com.branoro.activity.McBaseActivity
import com.branoro.commonui.CommonApplication
import com.branoro.connect.R
import com.branoro.events.BottomBarEvent
import com.branoro.map.sdk.event.UpdateAppEvent
import com.branoro.map.sdk.plugin.MideaCommonListener
import app.display.StatusBarHelper
import app.update.TabFragmentBinder
import app.bridge.RouteBridge
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 以底部导航和 ViewPager 承载各 Tab 页面的容器
 */
class CcsMainActivity : McBaseActivity(), ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener, MideaCommonListener {

    /**
     * Receives every forwarded call. It is set to page 0 in onCreate and replaced in
     * onPageSelected for positions 0 and 1.
     */
    private var currentFragment: CcsBaseFragment? = null
    /**
     * Lazy lookups, so they are first used only after setContentView in onCreate.
     */
    private val navigationView by lazy { findViewById<BottomNavigationView>(R.id.ccs_bottom_navigation_view) }
    private val viewpager by lazy { findViewById<McViewPager>(R.id.ccs_viewpager) }
    private var mCcsTabAdapter: CcsTabAdapter? = null
    /**
     * Menu order of the selected tab. It starts at 0 to match the first page shown.
     */
    private var mCurrentIndex = 0

    /**
     * Applies the route for a tab index, then marks the menu item checked and picks the status bar
     * style. Index 0 sets no route. An index outside the menu makes getItem throw.
     */
    private fun navigationItemSelected(index: Int) {
        when (index) {
            0 -> {
            }
            1 -> {
                // A route left by tabItemSelected wins once and is then cleared. For example,
                // tabItemSelected(1, "detail", p) routes "detail" with p, and a later tap on tab 1
                // routes "order" with null params.
                if (TextUtils.isEmpty(mCurrentRoute)) {
                    RouteBridge.setRouteWithParams("order", mModuleParams)
                } else {
                    RouteBridge.setRouteWithParams(mCurrentRoute!!, mModuleParams)
                    mCurrentRoute = null
                    mModuleParams = null
                }
            }
            // Only index 1 clears mModuleParams, so indices 2 and 3 pass whatever value is left
            // from the last tabItemSelected call.
            2 -> RouteBridge.setRouteWithParams("income", mModuleParams)
            3 -> RouteBridge.setRouteWithParams("me", this.mModuleParams)
        }
        // Set here so that selections made by tabItemSelected, not only taps, show as checked.
        navigationView.menu.getItem(index).isChecked = true
        when (navigationView.menu.getItem(index).itemId) {
            // Tabs tab_order and tab_me get setWindowLightStatusBar(false), and all others get
            // true. The choice is by item id, not by index.
            R.id.tab_order, R.id.tab_me -> (activity as BaseActivity<*>).setWindowLightStatusBar(false)
            else -> (activity as BaseActivity<*>).setWindowLightStatusBar(true)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Positions above 1 leave currentFragment unchanged. The newly shown fragment is told it
     * resumed.
     */
    override fun onPageSelected(position: Int) {
        if (position > 1) {
            return
        }
        currentFragment = mCcsTabAdapter?.getItem(position) as CcsBaseFragment?
        currentFragment?.fragmentResume()
    }
    /**
     * Order matters here. The layout must be set before the lazy views resolve, and the menu must
     * be inflated before the adapter is built from it. onItemFragmentCreated binds each tab's
     * badge when the adapter creates that tab's fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ccs_main)
        EventBus.getDefault().register(this)
        navigationView.inflateMenu(R.menu.ccs_main_tabs)
        mCcsTabAdapter = object : CcsTabAdapter(supportFragmentManager, navigationView.menu) {
            override fun onItemFragmentCreated(menuItem: MenuItem, fragment: Fragment) {
                TabFragmentBinder.bindBadgeToMenu(navigationView, menuItem.itemId, fragment)
            }

        }
        navigationView.setOnNavigationItemSelectedListener(this)
        // A null tint list draws the menu icons in their own colors.
        navigationView.itemIconTintList = null
        viewpager.adapter = mCcsTabAdapter
        viewpager.setLocked(true)
        // Keeps up to two pages on each side of the current one, so both pages stay alive.
        viewpager.offscreenPageLimit = 2
        viewpager.addOnPageChangeListener(this)
        viewpager.currentItem = 0
        // Assigned directly so the forwarded calls have a target before any page change is
        // reported.
        currentFragment = mCcsTabAdapter?.getItem(0) as CcsBaseFragment?
        MainHelper.getInstance(this).checkUpdate(this, null, true)
        // The bar starts hidden until a BottomBarEvent makes it visible.
        navigationView.visibility = View.GONE
    }

    /**
     * Runs the same update check as onCreate, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateAppEvent?) {
        MainHelper.getInstance(this).checkUpdate(this, null, true)
    }

    override fun moveToHome() {

    }

    /**
     * Comes from the current fragment, or is null when there is none.
     */
    val identifier: String?
        get() = if (currentFragment != null) {
            currentFragment!!.getIdentifier()
        } else null

    /**
     * Only on tab 0 does this send the user to the home screen, and the activity is not finished.
     * On other tabs it does nothing.
     */
    override fun exit() {
        if (mCurrentIndex == 0) {
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        }

    }

    val coordinatorLayout: CoordinatorLayout?
        get() = if (currentFragment != null) {
            currentFragment!!.getCoordinatorLayout()
        } else null

    /**
     * Uses item.order as the index, so the menu's order values must line up with
     * navigationItemSelected's cases. Choosing the current tab again returns true without routing
     * again. For example, order 2 shows page 1 and routes "income".
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val index = item.order
        if (mCurrentIndex == index) {
            return true
        }
        mCurrentIndex = index
        if (index > 0) {
            viewpager.currentItem = 1
        } else {
            viewpager.currentItem = 0
        }
        navigationItemSelected(index)
        return true
    }

    override fun initStatusBar() {
        StatusBarHelper.applyTranslucent(this)
        StatusBarHelper.applyStatusBarStyle(this)
    }

    override fun hasActionbar(): Boolean {
        return false
    }

    override fun setFrom(isFrom: Boolean) {
        if (currentFragment != null) {
            currentFragment!!.setFrom(isFrom)
        }
    }


    /**
     * LogoutAction runs in doFinally, so LogoutEvent is posted whether the logout completes or
     * errors. If one step throws, the exception is printed and the later steps are skipped.
     */
    override fun logout() {
        try {
            LoginActivity.intent(activity).start()
            CommonApplication.getApp().logout().doFinally(LogoutAction()).subscribe()
            activity.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun h5LoginCallBack(data: String?) {

    }


    override fun disableConvertActivityFromTranslucent(): Boolean {
        return true
    }


    override fun umengEvent(map: HashMap<String, String>?, index: Int) {

    }

    override fun showMenu() {

    }

    override fun hideTitle() {
        if (currentFragment != null) {
            currentFragment!!.hideTitle()
        }
    }

    override fun showTitle() {
        if (currentFragment != null) {
            currentFragment!!.showTitle()
        }
    }


    override fun goBack() {
        if (currentFragment != null) {
            currentFragment!!.goBack()
        }
    }

    override fun hideFloat() {
        if (currentFragment != null) {
            currentFragment!!.hideFloat()
        }
    }

    override fun showFloat() {
        if (currentFragment != null) {
            currentFragment!!.showFloat()
        }
    }

    /**
     * The fragment gets fragmentResume both here and on each page change to page 0 or 1.
     */
    override fun onResume() {
        super.onResume()
        if (currentFragment != null) {
            currentFragment!!.fragmentResume()
        }
    }

    /**
     * Pending values written by tabItemSelected and read by navigationItemSelected.
     */
    private var mCurrentRoute: String? = null
    private var mModuleParams: Any? = null

    /**
     * The empty Observable completes at once, so doOnTerminate runs the selection on the main
     * thread within the lifecycle binding. Unlike a tap, it does not skip an index equal to
     * mCurrentIndex, so the route is applied again.
     */
    fun tabItemSelected(index: Int, route: String?, param: Any?) {
        Observable.empty<Any>().subscribeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).doOnTerminate {
            // The bar's first child is taken as its menu view holding one child per item.
            val menu = navigationView.getChildAt(0)
            if (menu != null) {
                val bottomNavigationMenuView = menu as BottomNavigationMenuView
                if (bottomNavigationMenuView.childCount >= index) {
                    mCurrentRoute = route
                    mModuleParams = param
                    mCurrentIndex = index
                    viewpager.currentItem = if (index > 0) 1 else 0
                    navigationItemSelected(index)
                }
            }
        }.subscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BottomBarEvent) {
        if (!event.visible) {
            navigationView.visibility = View.GONE
        } else {
            navigationView.visibility = View.VISIBLE
        }
    }


    /**
     * Finds the item view at event.index and sets its unread count on a badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateTabUnreadEventEx) {

        val menu = navigationView.getChildAt(0)
        if (menu != null) {
            val bottomNavigationMenuView = menu as BottomNavigationMenuView
            if (bottomNavigationMenuView.childCount >= event.index) {
                val itemView = bottomNavigationMenuView.getChildAt(event.index)
                val dp7 = SizeUtils.px2dp(this.context, itemView.width.toFloat() / 2)
                // The tag caches one QBadgeView per item view. The first event creates and binds
                // it, and later events reuse it.
                val child = itemView.tag
                var badgeView: QBadgeView? = null
                if (child == null) {
                    badgeView = QBadgeView(getContext())
                    val badge = badgeView.bindTarget(itemView).setBadgeGravity(Gravity.TOP or Gravity.END).setGravityOffset(20f, 0f, true)
                    badge.setShowShadow(false)
                    itemView.tag = badgeView
                } else {
                    badgeView = child as QBadgeView
                }
                badgeView.setBadgeNumber(event.unReadCount)
            }
        }
    }

}
