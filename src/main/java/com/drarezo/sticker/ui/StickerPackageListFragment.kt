/*
 * Shows sticker packages in a RecyclerView and lets the user add or remove them from their own
 * set, or reorder them by dragging. The adapter's mode, read from the fragment arguments, picks
 * the data source and the visible menu item. Mode 0 shows every package with "manage", mode 1
 * shows installed packages with "sort", and mode 2 shows "done" while the user drags rows. Network
 * calls go through StickerCore on the io scheduler. Each call triggers showLoading on subscribe
 * and hideTipsDialog in onFinal, with callbacks on the main thread. A favourite-package change
 * from StickerViewModel triggers a package-list fetch while the fragment is resumed.
 */
package com.drarezo.sticker.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.sticker.dao.StickerPackageRepository

import com.drarezo.base.BaseFragment
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.drarezo.sticker.R
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.database.StickerRepository
import com.drarezo.sticker.model.StickerChange
import com.drarezo.sticker.model.StickerPackage
import com.drarezo.sticker.viewmodels.PackageListViewModel
import com.drarezo.sticker.viewmodels.PackageListViewModelFactory
import com.drarezo.sticker.viewmodels.StickerViewModel
import com.drarezo.sticker.viewmodels.StickerViewModelFactory
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_sticker_package_list.view.*

@NBSInstrumented
class StickerPackageListFragment : BaseFragment() {

    // Its mode is set in onCreate before any view or menu exists, so onViewCreated and
    // onCreateOptionsMenu read the final starting mode; rows arrive only through submitList in the
    // observers below.
    var mAdapter = StickerPackageListAdapter()

    // The factory lambda runs on first access of the property, which happens in onViewCreated, so
    // requireContext is called only once the fragment is attached.
    private val viewModel: PackageListViewModel by viewModels {
        val context = requireContext()
        val packageRepository = StickerPackageRepository.getInstance(context)
        PackageListViewModelFactory(packageRepository)
    }
    private val stickerViewModel: StickerViewModel by viewModels {
        val context = requireContext()
        val repository = StickerRepository.obtain(context)
        StickerViewModelFactory(repository)
    }

    // Adding and removing share this pipeline and differ only in which StickerCore call builds the
    // source; onSuccess does nothing, so the adapter list is not changed directly here.
    private fun managePackage(stickerPackage: StickerPackage, add: Boolean) {
        val observer = if (add) {
            StickerCore.getInstance().addEmoticonPackageToUser(stickerPackage)
        } else {
            StickerCore.getInstance().removeEmoticonPackageToUser(stickerPackage)
        }
        // Because doOnSubscribe comes after subscribeOn, showLoading fires on the subscribing main
        // thread rather than on io; bindToLifecycle ties the subscription to this fragment's
        // lifecycle.
        observer.subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<Any>>(requireContext().applicationContext) {
                    override fun showToast(e: Throwable): Boolean {
                        return true
                    }

                    override fun onSuccess(result: Result<Any>) {
                    }

                    override fun onFinal() {
                        hideTipsDialog()
                    }

                    override fun onFailed(e: Throwable) {
                        MLog.e("add/removeEmoticonPackageToUser error:${e?.message}")
                    }

                    override fun report(context: Context, e: Throwable) {
                    }
                })
    }

    private fun requestSort() {
        // toList copies the adapter's current order at the moment "done" is pressed, so the order
        // sent is the one left by the user's drags.
        StickerCore.getInstance().sortPackage(mAdapter.currentList.toList()).subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<Any>>(requireContext()) {
                    override fun showToast(e: Throwable): Boolean {
                        return true
                    }

                    override fun onSuccess(result: Result<Any>) {
                        // Only a successful sort returns the mode to 1; on failure the mode stays
                        // 2, so "done" remains visible and the user can press it again.
                        mAdapter.mode = 1
                        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which swaps
                        // the visible item to match the new mode.
                        activity?.invalidateOptionsMenu()
                    }

                    override fun onFinal() {
                        hideTipsDialog()
                    }

                    override fun onFailed(e: Throwable) {
                        MLog.e(e)
                    }

                    override fun report(context: Context, e: Throwable) {
                    }
                })
    }

    // The title is put as the Int resource id, not as resolved text, and mode 1 is passed so the
    // opened screen can start in installed-packages mode.
    private fun startManage() {
        val intent = Intent(requireContext(), PackageListActivity::class.java)
        intent.putExtra("title", R.string.sticker_my_package)
        intent.putExtra("mode", 1)
        startActivity(intent)
    }

    override fun getTipsDialogDelegate(): TipsDialogDelegate {
        return McTipsDialogDelegate(requireActivity())
    }


    // Without arguments, or without a "mode" key, the mode falls back to 0, the all-packages view.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setHasOptionsMenu is needed for onCreateOptionsMenu and onOptionsItemSelected to be
        // called at all.
        setHasOptionsMenu(true)
        mAdapter.mode = arguments?.getInt("mode") ?: 0
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared before inflating so that rebuilding after each invalidateOptionsMenu
        // does not stack duplicate items.
        menu.clear()
        inflater.inflate(R.menu.sticker_option_menu, menu)
        val manage = menu.findItem(R.id.manage)
        val sort = menu.findItem(R.id.sort)
        val done = menu.findItem(R.id.done)

        // Adapter mode: 0 shows "manage", 1 shows "sort", 2 (sorting) shows "done"
        when (mAdapter.mode) {
            0 -> {
                manage.isVisible = true
                sort.isVisible = false
                done.isVisible = false
            }
            1 -> {
                manage.isVisible = false
                sort.isVisible = true
                done.isVisible = false
            }
            2 -> {
                manage.isVisible = false
                sort.isVisible = false
                done.isVisible = true
            }
        }
    }

    // The result is stored before the exit hook so that both instrumentation calls bracket every
    // path, including the fallback to super.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item)
        val handled = when (item.itemId) {
            R.id.done -> {
                requestSort()
                true
            }
            R.id.manage -> {
                startManage()
                true
            }
            R.id.sort -> {
                // Entering sort mode is local only; nothing is sent until "done" calls
                // requestSort.
                mAdapter.mode = 2
                activity?.invalidateOptionsMenu()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
        NBSActionInstrumentation.onOptionsItemSelectedExit()
        return handled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container)
        val view = inflater.inflate(R.layout.fragment_sticker_package_list, container, false)
        NBSFragmentSession.fragmentOnCreateViewEnd(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.list.adapter = mAdapter
        view.list.layoutManager = LinearLayoutManager(view.context)
        view.empty_layout.bindAdapter(mAdapter)
        // Every row shares this one helper; onHandleTouched below starts a drag through it when a
        // row's handle is touched.
        val itemTouchHelper = ItemTouchHelper(ItemTouchCallback(mAdapter))
        itemTouchHelper.attachToRecyclerView(view.list)
        mAdapter.listener = object : StickerPackageListAdapter.PackageActionListener {
            override fun onAddClicked(viewHolder: RecyclerView.ViewHolder, stickerPackage: StickerPackage) {
                managePackage(stickerPackage, true)
            }

            // Removal asks for confirmation first, but adding runs at once; only the positive
            // button calls managePackage.
            override fun onRemoveClicked(viewHolder: RecyclerView.ViewHolder, stickerPackage: StickerPackage) {
                AlertDialog.Builder(requireContext())
                        .setMessage(R.string.sticker_remove_package_tips)
                        .setPositiveButton(android.R.string.yes, { di, i ->
                            managePackage(stickerPackage, false)
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show()
            }

            override fun onHandleTouched(viewHolder: RecyclerView.ViewHolder) {
                itemTouchHelper.startDrag(viewHolder)

            }
        }
        // The source is fixed when the view is created: mode 0 observes allPackages, and modes 1
        // and 2 observe installedPackages. A later switch between 1 and 2 therefore keeps the same
        // observer.
        if (mAdapter.mode == 0) {
            viewModel.allPackages.observe(viewLifecycleOwner,
                    Observer<List<StickerPackage>> { packages ->
                        mAdapter.submitList(packages)
                    })
        } else {
            viewModel.installedPackages.observe(viewLifecycleOwner,
                    Observer<List<StickerPackage>> { packages ->
                        mAdapter.submitList(packages)
                    })
        }

        stickerViewModel.stickerChanges.observe(viewLifecycleOwner, Observer<StickerChange> { data ->
            if (data.favPacketChange && isResumed) {
                StickerCore.getInstance().fetchPackageList(true, null)
            }
        })
    }


    // The instrumentation begin and end calls wrap super.onStart so the timing covers only the
    // base class's start work; onResume follows the same pattern.
    override fun onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(this);
    }

    override fun onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume()
        NBSFragmentSession.fragmentResumeEnd(this);
    }
}
