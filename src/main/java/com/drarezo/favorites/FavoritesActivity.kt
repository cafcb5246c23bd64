/*
 * Hosts the favorites screen: a ViewPager of FavoritesListFragment pages with tabs and a search
 * bar. Intent extras pick one of three modes. Plain browsing shows all categories. Chat picking
 * shows one page with no tabs. A search instance, started by openSearch, hides the toolbar, opens
 * the search input and sends each submitted keyword to the visible page. The keyword field is
 * shared by the editor listener and the page-change listener, so switching tabs re-runs the last
 * search. enableSelect hides tabs and search and locks swiping while a selection is in progress.
 */
package com.drarezo.favorites

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.drarezo.util.KeyboardUtils
import com.drarezo.widget.McSearchView
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import app.im.manager.AudioManagerAccessor
import app.im.switchmap.SelectModeCallback
import kotlinx.android.synthetic.main.p_favorites_activity_category.*

@NBSInstrumented
class FavoritesActivity : McBaseActivity(), SelectModeCallback {
  // Created once in onCreate; its cached fragments are what the search listeners call into.
  private lateinit var mAdapter: FavoritesPagerAdapter
  var forChat: Boolean = false
  // Last submitted search text, null until the first search; it is reapplied whenever another page
  // is selected.
  private var keyword: String? = null

  // Tabs and search bar hide together while selecting, and the pager is locked so swiping cannot
  // move off the page being selected from.
  override fun enableSelect(enable: Boolean) {
    tab_layout.visibility = if (enable) View.GONE else View.VISIBLE
    viewpager.isLocked = tab_layout.visibility == View.GONE
    searchView.visibility = tab_layout.visibility
  }

  override fun getActionBarTitle(): Int {
    // also records whether the screen was opened to pick favorites for a chat
    forChat = intent.getBooleanExtra(EXTRA_FOR_CHAT, false)
    return if (forChat) R.string.p_favorites_select_title else R.string.p_favorites_title
  }

  override fun isSupportSwipeBack(): Boolean {
    //禁止滑动
    return false
  }

  // Clears the query and hides the cancel button and the keyboard before the normal back handling
  // finishes the screen.
  override fun onBackPressed() {
    val editText = searchView.editText
    editText.setText(null)
    searchView.showCancelButton(false)
    KeyboardUtils.hideSoftInput(activity)
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.p_favorites_activity_category)
    // These names match the shared-element pair built in openSearch, so the search bar animates
    // between the two instances.
    ViewCompat.setTransitionName(searchView, TRANSITION_SEARCH)
    ViewCompat.setTransitionName(tab_layout, TRANSITION_TAB)
    ViewCompat.setTransitionName(appbar, TRANSITION_APPBAR)
    tab_layout.setupWithViewPager(viewpager)
    tab_layout.setTabTextColors(ContextCompat.getColor(this, com.exmidea.R.color.M08), ContextCompat.getColor(this, com.exmidea.R.color.A06))
    val fromSearch = intent.getBooleanExtra(EXTRA_SEARCH, false)
    // forChat is only assigned in getActionBarTitle, so that must have run before this point. In
    // chat mode without search the adapter reports a single page, so only the first category is
    // shown.
    mAdapter = if (forChat && !fromSearch) object : FavoritesPagerAdapter(this) {
      override fun getCount(): Int = 1
    } else FavoritesPagerAdapter(this)
    viewpager.adapter = mAdapter
    // Keeps as many neighbouring pages loaded as there are tabs, so category pages are not
    // destroyed while swiping between them.
    viewpager.offscreenPageLimit = tab_layout.tabCount
    viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }

      // Re-runs the current keyword on the newly selected page so every tab shows the same filter;
      // the keyword may still be null here.
      override fun onPageSelected(position: Int) {
        (mAdapter.getItem(position) as FavoritesListFragment).search(keyword)
      }

    })
    if (fromSearch) {
      toolbar?.visibility = View.GONE
      searchView.inputEnable = true
      searchView.showCancelButton(true)
      searchView.setOnCancelListener(object : McSearchView.OnCancelListener {
        override fun onCancel(v: View?) {
          onBackPressed()
        }

      })
      searchView.editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
          // Only the keyboard's search action submits; other actions return false so default
          // handling continues.
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = searchView.editText.text.toString()
            (mAdapter.getItem(viewpager.currentItem) as FavoritesListFragment).search(keyword)
            return true
          }
          return false
        }
      })
      // open the search input once the first layout pass is done
      Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
        // Returning false removes the handler after its single run.
        override fun queueIdle(): Boolean {
          searchView.findViewById<View>(com.branoro.news.R.id.search_bar_label).performClick()
          return false
        }
      })
    } else searchView.setOnClickListener(object : View.OnClickListener {
      // Outside search mode the search bar only launches a separate search instance of this
      // activity.
      override fun onClick(v: View?) {
        openSearch(this@FavoritesActivity)
      }
    })
    // Chat picking without search has a single page, so the tabs are hidden and the pager is
    // locked.
    tab_layout.visibility = if (forChat && !fromSearch) View.GONE else View.VISIBLE
    viewpager.isLocked = tab_layout.visibility == View.GONE
  }

  override fun onDestroy() {
    super.onDestroy()
    AudioManagerAccessor.getAudioManager().close()
  }

  override fun getToolbarId(): Int {
    return com.branoro.wrap.R.id.toolbar
  }

  companion object {
    const val TRANSITION_APPBAR = "appbar"
    const val TRANSITION_TAB = "tab"
    const val TRANSITION_SEARCH = "search"
    const val EXTRA_SEARCH = "search"
    const val EXTRA_FOR_CHAT = "useForChat"
    fun openSearch(context: FavoritesActivity) {
      // Copying the current intent carries its extras, which also become the fragments' arguments,
      // into the search instance.
      val searchIntent = Intent(context.intent)
      searchIntent.component = ComponentName(context, FavoritesActivity::class.java)
      searchIntent.putExtra(EXTRA_SEARCH, true)
      searchIntent.putExtra(EXTRA_FOR_CHAT, context.intent.getBooleanExtra(EXTRA_FOR_CHAT, false))
      // Shared-element transitions need API 21; older devices start the activity without the
      // animation.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        context.startActivity(searchIntent, ActivityOptions.makeSceneTransitionAnimation(context, Pair.create<View, String>(context.findViewById<McSearchView>(R.id.searchView),
                TRANSITION_SEARCH)).toBundle())
      } else {
        context.startActivity(searchIntent)
      }
    }

    fun openFavorites(context: Context) {
      context.startActivity(Intent(context, FavoritesActivity::class.java))
    }

    /**
     * The caller's intent is copied so its extras reach the list fragments as arguments through
     * FavoritesPagerAdapter.
     */
    fun openForChat(context: Context, intent: Intent) {
      val chatIntent = Intent(intent)
      chatIntent.component = ComponentName(context, FavoritesActivity::class.java)
      chatIntent.putExtra(EXTRA_FOR_CHAT, true)
      context.startActivity(chatIntent)
    }
  }


}
