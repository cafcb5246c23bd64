/*
 * Hosts a paged emoji and sticker picker whose tab strip mirrors the pages of an
 * EmojiPagerAdapter, shifted by one leading tab that opens PackageListActivity unless the fragment
 * is emoji-only. The pager and the tabs keep each other in step: changing the page selects the
 * matching tab, and selecting a tab moves the pager. Installed sticker packages flow from
 * PackageListViewModel into the adapter, and any adapter data change rebuilds every tab. Data
 * loads once, on the first onResume, so setUserVisible's lifecycle cap decides when that happens.
 * The companion offers helpers that type an emoticon into an EditText or send a delete key.
 */
package com.drarezo.sticker.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.drarezo.base.LifecycleFragment
import com.drarezo.sticker.R
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.database.StickerRepository
import com.drarezo.sticker.emojicon.Emoticon
import com.drarezo.sticker.viewmodels.PackageListViewModel
import com.drarezo.sticker.viewmodels.PackageListViewModelFactory
import com.drarezo.sticker.viewmodels.StickerViewModel
import com.drarezo.sticker.viewmodels.StickerViewModelFactory

import app.sticker.dao.StickerPackageRepository

import java.util.Collections

import kotlin.math.max
import kotlin.math.min

class StickerFragment : LifecycleFragment() {

    /**
     * Read once from the arguments in onCreate; it fixes tabOffset and whether package data is
     * observed or fetched.
     */
    private var mOnlyShowEmoji = false
    /**
     * Created in onViewCreated, which runs before onResume, so the lateinit access in onResume is
     * already set.
     */
    private lateinit var mEmojiPagerAdapter: EmojiPagerAdapter

    private val viewModel: PackageListViewModel by viewModels {
        val app = requireContext()
        PackageListViewModelFactory(StickerPackageRepository.getInstance(app))
    }

    private val stickerViewModel: StickerViewModel by viewModels {
        StickerViewModelFactory(StickerRepository.obtain(requireContext()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mOnlyShowEmoji = arguments?.getBoolean(EXTRA_ONLY_EMOJI) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sticker, container, false)
    }

    /**
     * Makes the load in onResume happen only on the first resume; later resumes do nothing.
     */
    private var shouldLoadData = true
    override fun onResume() {
        super.onResume()
        // Emoji-only mode fetches nothing: the adapter gets an empty package list and the mask is
        // hidden at once. The other branch hides the mask only when the fetch callback runs.
        if (shouldLoadData && mOnlyShowEmoji) {
            shouldLoadData = false
            mEmojiPagerAdapter.setPackageList(Collections.emptyList())
            view?.findViewById<FrameLayout>(R.id.mask)?.visibility = View.GONE
        } else if (shouldLoadData) {
            shouldLoadData = false
            fetchPackageList(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The click listener is read here once, so setOnItemClickListener must be called before
        // the view is created for the adapter to receive it.
        mEmojiPagerAdapter = EmojiPagerAdapter(this, mOnlyShowEmoji).apply {
                itemClickListener = mOnItemClickListener
            }.apply {
                // Any change in adapter data rebuilds the whole tab strip, so the tab count always
                // follows itemCount.
                registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        setupTabLayout()
                    }

                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                        setupTabLayout()
                    }

                    override fun onItemRangeChanged(
                        positionStart: Int,
                        itemCount: Int,
                        payload: Any?
                    ) {
                        setupTabLayout()
                    }

                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        setupTabLayout()
                    }

                    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                        setupTabLayout()
                    }

                    override fun onItemRangeMoved(
                        fromPosition: Int,
                        toPosition: Int,
                        itemCount: Int
                    ) {
                        setupTabLayout()
                    }

                })
            }
        view.findViewById<ViewPager2>(R.id.pager).adapter = mEmojiPagerAdapter
        // Keeps up to eight pages on each side of the current one alive instead of recreating
        // them.
        view.findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = 8
        view.findViewById<ViewPager2>(R.id.pager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout) ?: return
                    val tabPosition = position + tabOffset
                    // Selecting only when the tab differs stops a loop with TabSelectionListener,
                    // which in turn sets the pager's current item.
                    if (tabLayout.selectedTabPosition != tabPosition) {
                        tabLayout.getTabAt(tabPosition)?.select()
                    }
                }
            })
        // Only the full picker watches packages; a favourite-package change forces a refetch, but
        // only while the fragment is resumed.
        if (!mOnlyShowEmoji) {
            viewModel.installedPackages.observe(viewLifecycleOwner) { list ->
                mEmojiPagerAdapter.setPackageList(list)
            }
            stickerViewModel.stickerChanges.observe(viewLifecycleOwner) { change ->
                if (change.favPacketChange) {
                    if (isResumed) {
                        fetchPackageList(true)
                    }
                }
            }
        }
    }


    private var mOnItemClickListener: StickerAdapter.OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: StickerAdapter.OnItemClickListener?) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Caps the fragment at RESUMED or STARTED; because loading happens in onResume, a fragment
     * kept at STARTED loads nothing until shown. The transaction is committed asynchronously.
     */
    fun setUserVisible(fm: FragmentManager, visible: Boolean) {
        fm.beginTransaction()
            .setMaxLifecycle(
                this, if (visible) Lifecycle.State.RESUMED else Lifecycle.State.STARTED
            ).commit()

    }

    private fun fetchPackageList(forceFetch: Boolean) {
        StickerCore.getInstance().fetchPackageList(forceFetch) {
            view?.findViewById<FrameLayout>(R.id.mask)?.visibility = View.GONE
        }
    }

    /**
     * One extra leading tab, the add-package tab, exists only outside emoji-only mode; tab
     * position equals pager position plus this value.
     */
    val tabOffset : Int get() = if (!mOnlyShowEmoji) 1 else 0

    fun setupTabLayout() {
        val view = this.view ?: return
        // Tabs and listeners are cleared first so that repeated rebuilds do not stack duplicates.
        view.findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        view.findViewById<TabLayout>(R.id.tab_layout).clearOnTabSelectedListeners()
        // Builds itemCount + tabOffset tabs; with an empty adapter and an offset of 1 the range
        // 0..0 still yields the add tab.
        for (position in 0..(mEmojiPagerAdapter.itemCount - 1 + tabOffset)) {
            view.findViewById<TabLayout>(R.id.tab_layout).addTab(
                setTabView(
                    view.findViewById<TabLayout>(R.id.tab_layout),
                    view.findViewById<TabLayout>(R.id.tab_layout).newTab(),
                    position
                )
            )
        }
        // The listener is attached only after all tabs exist, so the automatic selection of the
        // first added tab cannot fire it and launch PackageListActivity.
        view.findViewById<TabLayout>(R.id.tab_layout)
            .addOnTabSelectedListener(TabSelectionListener(view, this))
        // Starts on the tab of pager page 0.
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(tabOffset)?.select()
    }

    /**
     * Builds the category tab for the given adapter position.
     */
    private fun setTabView(
        parent: TabLayout,
        tab: TabLayout.Tab,
        adapterPosition: Int
    ): TabLayout.Tab {
        val layout =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_sticker_tab, parent, false)
        tab.customView = layout
        val icon = tab.customView!!.findViewById<ImageView>(R.id.icon)

        when {//custom package
            // Positions beyond getMinItemCount() show package icons; if it returned 2, position 3
            // maps to index 0. getOrNull returns null instead of throwing when the list is
            // shorter.
            adapterPosition > mEmojiPagerAdapter.getMinItemCount() -> {
                val index = adapterPosition - mEmojiPagerAdapter.getMinItemCount() - 1
                Glide.with(parent.context)
                    .asBitmap()
                    .load(mEmojiPagerAdapter.mPackageList.getOrNull(index)?.getSmallPicUrl())
                    .apply(RequestOptions().placeholder(R.drawable.ic_emoji_people_light))
                    .into(icon)
            }

            // Matches only when tabOffset is 1, at position 0, since position -1 never occurs.
            adapterPosition == tabOffset - 1 -> {
                icon.setImageResource(R.drawable.sticker_ic_add)
            }

            adapterPosition == tabOffset -> {
                icon.setImageResource(R.drawable.sticker_ic_emoji)
            }
            else -> {
                icon.setImageResource(R.drawable.sticker_ic_fav)
            }
        }
        return tab
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val EXTRA_ONLY_EMOJI = "onlyEmoji"

        @JvmStatic
        fun newInstance() = newInstance(false)

        @JvmStatic
        fun newInstance(onlyEmoji: Boolean) = StickerFragment().apply {
            arguments = Bundle().apply { putBoolean(EXTRA_ONLY_EMOJI, onlyEmoji) }
        }

        @JvmStatic
        fun input(editText: EditText, emoticon: Emoticon) {
            val start = editText.selectionStart
            val end = editText.selectionEnd
            if (start < 0) {
                editText.append(emoticon.value())
            } else {
                emoticon.value()?.let { value ->
                    editText.text.replace(
                        min(start, end), max(start, end), value, 0, value.length
                    )
                }
            }
        }

        @JvmStatic
        fun backspace(editText: EditText) {
            // Sends only an ACTION_DOWN delete event, flagged as coming from the soft keyboard so
            // touch mode is kept.
            editText.dispatchKeyEvent(
                KeyEvent(
                    0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE
                )
            )
        }
    }

    class TabSelectionListener(private val view: View, private val fragment: StickerFragment) : TabLayout.OnTabSelectedListener{
        override fun onTabSelected(tab: TabLayout.Tab) {
            // A tab at or after the offset moves the pager to tab.position - tabOffset; with
            // offset 1, tab 3 shows page 2.
            if(tab.position >= fragment.tabOffset){
                view.findViewById<ViewPager2>(R.id.pager).currentItem =
                    tab.position - fragment.tabOffset
            }else{
                // The add tab only opens the package list, then reselects the tab of the current
                // page so the add tab never stays selected.
                fragment.startActivity(Intent(view.context, PackageListActivity::class.java))
                view.findViewById<TabLayout>(R.id.tab_layout)
                    .getTabAt(view.findViewById<ViewPager2>(R.id.pager).currentItem + fragment.tabOffset)?.select()
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // Handles a tap on the add tab while it is still selected, which onTabSelected does
            // not receive.
            if(tab.position < fragment.tabOffset){
                fragment.startActivity(Intent(view.context, PackageListActivity::class.java))
                view.findViewById<TabLayout>(R.id.tab_layout)
                    .getTabAt(view.findViewById<ViewPager2>(R.id.pager).currentItem + fragment.tabOffset)?.select()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }
    }
}
