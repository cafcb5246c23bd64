/*
 * Pages sticker fragments in a ViewPager2: one or two fixed pages come first, then one page per
 * package in mPackageList. Each page is built by StickerPageFragment.newInstance with the fixed id
 * "-2" or "-1", or with the package id. getItemId returns the same ids, and FragmentStateAdapter
 * uses them with containsItem to keep or drop fragments after setPackageList replaces the list.
 */
package com.drarezo.sticker.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.drarezo.sticker.model.StickerPackage

/**
 * Pages 0 and 1 are fixed; with onlyShowEmoji only page 0 is fixed, and position 1 is the first
 * package page.
 */
class EmojiPagerAdapter(fragment: Fragment, val onlyShowEmoji: Boolean = false) :
    FragmentStateAdapter(fragment) {
    /**
     * Handed to each fragment when it is created, so pages created before an assignment keep the
     * listener they were given.
     */
    var itemClickListener: StickerAdapter.OnItemClickListener? = null
        set(value) {
            field = value
        }

    val mPackageList = mutableListOf<StickerPackage>()

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                StickerPageFragment.newInstance("-2", 7).apply {
                    setOnItemClickListener(this@EmojiPagerAdapter.itemClickListener)
                }

            }
            // With onlyShowEmoji this is 0, so the position-0 branch always matches first and no
            // "-1" page exists; getItemId behaves the same way.
            getMinItemCount() - 1 -> {
                StickerPageFragment.newInstance("-1").apply {
                    setOnItemClickListener(this@EmojiPagerAdapter.itemClickListener)
                }
            }
            else -> {
                // Package pages are offset by the fixed count; with onlyShowEmoji false and three
                // packages, itemCount is 5 and position 3 maps to mPackageList[1].
                val stickerPackage = mPackageList[position - getMinItemCount()]
                StickerPageFragment.newInstance(stickerPackage.id).apply {
                    setOnItemClickListener(this@EmojiPagerAdapter.itemClickListener)
                }
            }
        }
    }

    override fun getItemCount(): Int = getMinItemCount() + mPackageList.size

    override fun getItemId(position: Int): Long = when (position) {
        0 -> {
            "-2".toLong()
        }
        getMinItemCount() - 1 -> {
            "-1".toLong()
        }
        else -> {
            val packageItem = mPackageList[position - getMinItemCount()]
            // Every package id must parse as a Long, or toLong throws NumberFormatException.
            packageItem.id.toLong()
        }
    }

    override fun containsItem(itemId: Long): Boolean =
        itemId == -2L || (itemId == -1L && !onlyShowEmoji) ||
            mPackageList.any { it.id.toLong() == itemId }

    fun getMinItemCount(): Int = if (onlyShowEmoji) 1 else 2

    fun setPackageList(packageList: List<StickerPackage>) {
        this.mPackageList.clear()
        this.mPackageList.addAll(packageList)
        notifyDataSetChanged()
    }
}
