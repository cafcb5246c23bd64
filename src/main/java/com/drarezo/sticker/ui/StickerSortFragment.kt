/*
 * Shows the user's custom stickers in a five-column grid and lets them switch to a selection mode
 * to pin or delete several at once. The sticker list comes from a view model observed in
 * onViewCreated and is passed to StickerSortAdapter. The adapter's selection mode and selected set
 * are the shared state that the options menu, the bottom bar and both actions read. The menu item
 * flips the mode, clears the selection and invalidates the menu, so onCreateOptionsMenu redraws
 * its title and the bottom bar's visibility. Pin and delete both send the selected stickers
 * through StickerCore on an io thread, show loading while subscribed, and on success show a tip
 * and clear the selection.
 */
package com.drarezo.sticker.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarezo.base.BaseFragment
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.http.error.McHttpException
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.drarezo.sticker.R
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.database.StickerRepository
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.viewmodels.StickerViewModel
import com.drarezo.sticker.viewmodels.StickerViewModelFactory
import com.drarezo.widget.McEmptyLayout
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@NBSInstrumented
class StickerSortFragment : BaseFragment(){

    /**
     * Insets every grid cell by the drawable's intrinsic size on all four sides and paints strips
     * below and to the right of each child; getItemOffsets needs a non-null drawable, while onDraw
     * returns early without one.
     */
    class DividerItemDecoration(private val divider: Drawable?) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With a 1×1 drawable each cell gets 1px on every side, so adjacent cells end up 2px
            // apart.
            outRect.set(divider!!.intrinsicWidth, divider.intrinsicHeight, divider.intrinsicWidth, divider.intrinsicHeight)
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.layoutManager == null || divider == null) {
                return
            }

            drawVertical(canvas, parent)
            drawHorizontal(canvas, parent)
        }

        /**
         * Paints one strip under each child, spanning the child's width plus its margins plus one
         * divider width on each side; with child bottom 100, no margin and height 1, the bounds
         * run from 101 to 102.
         */
        private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
            // save/restore keeps the canvas state around the loop unchanged for later drawing.
            canvas.save()
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                val left = child.left - layoutParams.leftMargin - divider!!.intrinsicWidth
                val right = child.right + layoutParams.rightMargin + divider.intrinsicWidth
                val bottom = child.bottom + layoutParams.bottomMargin + divider.intrinsicHeight
                val top = bottom + divider.intrinsicHeight
                divider.setBounds(left, bottom, right, top)
                divider.draw(canvas)
            }
            canvas.restore()
        }

        /**
         * Paints one strip right of each child, from its top minus margin and one divider height
         * to its bottom plus margin and one height; with child right 200, no margin and width 1,
         * the strip covers x 201 to 202.
         */
        private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
            canvas.save()
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                val top = child.top - layoutParams.topMargin - divider!!.intrinsicHeight
                val bottom = child.bottom + layoutParams.bottomMargin + divider.intrinsicHeight
                val left = child.right + layoutParams.rightMargin + divider.intrinsicWidth
                val right = left + divider.intrinsicWidth
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
            canvas.restore()
        }
    }

    /**
     * Created lazily on first access; requireContext means that access must happen while attached,
     * which holds because the first use is in onViewCreated.
     */
    private val viewModel: StickerViewModel by viewModels {
        val repo = StickerRepository.obtain(requireContext())
        StickerViewModelFactory(repo)
    }

    /**
     * Built once in onCreate, so the same adapter instance is attached again if the view is
     * recreated.
     */
    private lateinit var mAdapter: StickerSortAdapter

    override fun getTipsDialogDelegate(): TipsDialogDelegate {
        return McTipsDialogDelegate(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
        mAdapter = StickerSortAdapter()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The item is only added when absent, so calls after invalidateOptionsMenu reuse it
        // instead of adding a duplicate.
        var sort = menu.findItem(R.id.manage)
        if (sort == null) {
            sort = menu.add(Menu.NONE, R.id.manage, Menu.NONE, R.string.sticker_edit)
            sort.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        val title: SpannableString
        // Selection mode shows "done" in colour A06; otherwise "edit" in colour M11.
        if (mAdapter.isSelectionMode()){
            title = SpannableString(getString(R.string.sticker_done))
            title.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.A06)), 0, title.length, 0)
        }else{
            title = SpannableString(getString(R.string.sticker_edit))
            title.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.M11)), 0, title.length, 0)
        }
        sort.title = title

        // view is null if the menu is built before onCreateView or after the view is destroyed;
        // the bottom bar is then left as it is.
        val bottomBar = view?.findViewById<LinearLayout>(R.id.bottom_bar)
        bottomBar?.visibility = if (mAdapter.isSelectionMode()) VISIBLE else GONE

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_sticker_sort, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.manage -> {
                // Flip the mode and clear any selection before invalidating, so the rebuilt menu
                // reads the new mode.
                mAdapter.updateSelectionMode(!mAdapter.isSelectionMode())
                mAdapter.clearSelection()
                activity?.invalidateOptionsMenu()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.adapter = mAdapter
        // Five stickers per row.
        list.layoutManager = GridLayoutManager(view.context, 5)
        view.findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(ContextCompat.getDrawable(view.context,R.drawable.mc_ui_layout_line_divider)))
        val empty = view.findViewById<McEmptyLayout>(R.id.empty_layout)
        // The empty layout follows the adapter's contents.
        empty.bindAdapter(mAdapter)
        // Keeps the delete label showing the current selection count and enables the bottom bar
        // only while something is selected.
        mAdapter.attachListener(object : StickerSortAdapter.SelectionListener{
            override fun onSelectionChanged(holder: StickerSortAdapter.StickerSortHolder, checkSet: Set<Sticker>, isChecked: Boolean) {
                enableBottomBar(checkSet.isNotEmpty())
                val delete = view.findViewById<TextView>(R.id.delete_btn)
                delete.text = getString(R.string.sticker_delete_format, checkSet.size)
            }

            override fun onSelectionCleared() {
                enableBottomBar(false)
                val delete = view.findViewById<TextView>(R.id.delete_btn)
                delete.text = getString(R.string.sticker_delete_format, 0)
            }

        })
        val bottomBar = view.findViewById<LinearLayout>(R.id.bottom_bar)
        val delete = bottomBar.findViewById<TextView>(R.id.delete_btn)
        // Starts the label at zero before any selection is made.
        delete.text = getString(R.string.sticker_delete_format, 0)
        view.findViewById<TextView>(R.id.set_top_btn).setOnClickListener {
            setStickerTop()
        }
        // Deletion runs only after the user confirms in the dialog.
        view.findViewById<TextView>(R.id.delete_btn).setOnClickListener {
            AlertDialog.Builder(it.context)
                .setMessage(R.string.sticker_delete_tips)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    deleteSticker()
                }
                .setNegativeButton(android.R.string.no,null).show()
        }
        // Observing with viewLifecycleOwner stops updates when the view is destroyed and avoids
        // stacking observers when it is recreated.
        viewModel.stickers.observe(viewLifecycleOwner, Observer {
            mAdapter.submitList(it)
        })
    }

    /**
     * Disabled buttons are dimmed to 40% opacity and made non-enabled so their click listeners
     * cannot fire.
     */
    private fun enableBottomBar(enable: Boolean) {
        if (enable) {
            view?.findViewById<TextView>(R.id.set_top_btn)?.alpha = 1f
            view?.findViewById<TextView>(R.id.delete_btn)?.alpha = 1f
        } else {
            view?.findViewById<TextView>(R.id.set_top_btn)?.alpha = 0.4f
            view?.findViewById<TextView>(R.id.delete_btn)?.alpha = 0.4f
        }
        view?.findViewById<TextView>(R.id.set_top_btn)?.isEnabled = enable
        view?.findViewById<TextView>(R.id.delete_btn)?.isEnabled = enable
    }

    /**
     * Pins the selected stickers; doOnSubscribe sits after subscribeOn, so showLoading runs on the
     * subscribing main thread rather than on io.
     */
    private fun setStickerTop() {
        StickerCore.getInstance()
            .topCustomEmoticon(mAdapter.toSelectedList())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                showLoading()
            }
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : McObserver<Result<List<Int>>>(requireContext().applicationContext) {
                // Errors are not passed on for reporting here.
                override fun report(context: Context, throwable: Throwable) {
                }

                override fun showToast(throwable: Throwable): Boolean {
                    // Only McHttpException is flagged for a toast; other errors get a failure tip
                    // in onFailed instead.
                    return throwable is McHttpException
                }

                override fun onSuccess(result: Result<List<Int>>) {
                    showTips(2, getString(R.string.sticker_sort_success))
                    mAdapter.clearSelection()
                }

                override fun onFailed(throwable: Throwable) {
                    // An McHttpException only closes the loading dialog, leaving the message to
                    // the toast; any other error is logged and shown as a failure tip.
                    if (throwable is McHttpException) {
                        hideTipsDialog()
                    } else {
                        MLog.e("topCustomEmoticon error:" + throwable?.message)
                        showTips(2, getString(R.string.sticker_sort_failed))
                    }
                }

            })
    }

    /**
     * Removes the selected stickers with the same threading and loading steps as setStickerTop.
     */
    private fun deleteSticker() {
        StickerCore.getInstance()
            .removeCustomEmoticon(mAdapter.toSelectedList())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                showLoading()
            }
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : McObserver<Result<Any>>(requireContext().applicationContext) {
                override fun report(context: Context, throwable: Throwable) {
                }

                override fun showToast(throwable: Throwable): Boolean {
                    // Every error is flagged for a toast, so onFailed only logs and closes the
                    // dialog without its own tip.
                    return true
                }

                // Clearing the selection afterwards resets the count label and disables the bottom
                // bar through the listener.
                override fun onSuccess(result: Result<Any>) {
                    showTips(2, getString(R.string.sticker_delete_success))
                    mAdapter.clearSelection()
                }

                override fun onFailed(throwable: Throwable) {
                    MLog.e("removeCustomEmoticon error:" + throwable?.message)
                    hideTipsDialog()
                }
            })
    }
}
