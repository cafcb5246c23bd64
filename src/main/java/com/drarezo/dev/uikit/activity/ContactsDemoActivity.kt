/*
 * Shows the current user's contact groups in a list and lets each row be deleted on the server.
 * Groups are fetched off the main thread through the organization client, and the whole list is
 * replaced on each load. A delete request, a swipe, the initial load and the toolbar add item all
 * turn on the same SwipeRefreshLayout spinner. The spinner is cleared when a fetch ends or a
 * delete fails.
 */
package com.drarezo.dev.uikit.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.drarezo.muc.api.MucSdk
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.core.impl.Organization
import com.branoro.model.ContactGroup
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@NBSInstrumented
class ContactsDemoActivity : McBaseActivity() {

    /**
     * Assigned in onCreate before the first getGroupData call, which reads it; reading it earlier
     * would throw because it is lateinit.
     */
    lateinit var adapter: BaseQuickAdapter<ContactGroup, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_demo)
        setTitle("联系人分组测试")
        adapter = object : BaseQuickAdapter<ContactGroup, BaseViewHolder>(R.layout.p_dev_item_list, null) {

            override fun convert(helper: BaseViewHolder?, item: ContactGroup?) {
                // Name view id comes from the com.branoro.wrap resources, while the button ids come
                // from this module's R.
                helper?.setText(com.branoro.wrap.R.id.name, item?.name)
                helper?.addOnClickListener(R.id.btn_delete)
                helper?.addOnClickListener(R.id.btn_add)
            }

        }
        // The list view is looked up separately for the layout manager and the adapter; both must
        // be set for rows to appear.
        findViewById<RecyclerView>(R.id.group_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.group_list).adapter = adapter
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                if (view.id == R.id.btn_delete) {
                    // Spinner is cleared when the follow-up getGroupData call terminates, or when
                    // the removal fails.
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
                    // The id is read with a safe call, so an item missing at this position sends a
                    // null id to removeGroup.
                    Organization.getInstance(this@ContactsDemoActivity).orgClient.removeGroup(MucSdk.appKey(), this@ContactsDemoActivity.adapter.getItem(position)?.id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // On success the full list is fetched again rather than dropping
                                // the row locally, so the rows follow the server's state.
                                getGroupData()
                            }, { e ->
                                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                                Toast.makeText(this@ContactsDemoActivity, e.message, Toast.LENGTH_SHORT).show()
                            })
                }
            }
        }
        // Setting isRefreshing from code does not invoke the refresh listener, so the first load
        // is started explicitly on the next line.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        getGroupData()
        // A swipe shows the spinner by itself; the listener only has to fetch.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            getGroupData()
        }
        // toolbar may be null, in which case no menu clicks are handled.
        toolbar?.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.dev_add -> {
                        // Only shows the refresh indicator; no group is added here
                        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
                        return true
                    }
                }
                // Returning false leaves unhandled items to other handlers.
                return false
            }

        })
    }

    private fun getGroupData() {

        // Fetches groups for the current app key and user id on the io scheduler and delivers
        // results on the main thread, where views may be touched.
        Organization.getInstance(this).orgClient.getListContactsGroupByEmpId(MucSdk.appKey(), MucSdk.uid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    // Runs when the stream ends by success or error, so both outcomes clear the
                    // spinner.
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                }
                .subscribe({ res ->
                    if (res.isSuccess) {
                        adapter.setNewData(res.data)
                    } else {
                        // A response that arrives but reports failure shows the server message,
                        // while thrown errors show the exception message below.
                        Toast.makeText(this, res.msg, Toast.LENGTH_SHORT).show()
                    }
                }, { e ->
                    Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first keeps items from being added twice if the menu is created again.
        menu?.clear()
        menuInflater.inflate(R.menu.p_dev_contacts_demo, menu)
        return true
    }

}
