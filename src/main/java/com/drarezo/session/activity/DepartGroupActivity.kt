/*
 * Lists department groups and lets the user open a group's chat or create a group for a
 * department, then jumps to V5ChatActivity. onCreate wires the adapter and its click listener
 * before getDepartList runs, because that load's callback writes into mAdapter. Both requests run
 * on the io scheduler, show a loading dialog on subscribe, deliver results on the main thread and
 * hide the dialog in onFinal.
 */
package com.drarezo.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.manager.GroupManager
import com.drarezo.im.api.model.TeamInfo
import com.drarezo.im.model.DepartmentGroup
import com.drarezo.log.MLog
import com.drarezo.session.adapter.DepartGroupAdapter
import com.drarezo.session.chat.V5ChatActivity
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_department_group.*

@NBSInstrumented
class DepartGroupActivity: McBaseActivity(){
    // Set in onCreate before any load starts; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var mAdapter: DepartGroupAdapter

    // Asks the server to create a group for department depId and, on success, opens its chat with
    // the returned team_id as both sid and uid.
    private fun createDepartGroup(depId:String){
        // doOnSubscribe sits after subscribeOn, so showLoading runs on the subscribing main thread
        // rather than on io.
        GroupManager.get().createDeptGroup(depId)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading() }
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : McObserver<TeamInfo>(context) {
                override fun onSuccess(result: TeamInfo) {
                    V5ChatActivity
                        .intent(context)
                        .sid(result.team_id)
                        .name(result.name)
                        .uid(result.team_id)
                        .start()
                    // Closes this picker so that Back from the chat does not return here.
                    finish()
                }

                override fun onFailed(e: Throwable) {
                    MLog.e(e)
                }

                override fun onFinal() {
                    hideTipsDialog()
                }

                // Errors are only logged, not reported
                override fun report(context: Context, e: Throwable) {
                }
            })
    }

    private fun getDepartList() {
        val manager = GroupManager.get()
        manager.deptGroupList.subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoading() }
            .compose(bindToLifecycle<List<DepartmentGroup>>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : McObserver<List<DepartmentGroup>>(context) {
                override fun onFailed(e: Throwable) {
                    MLog.e(e)
                }

                override fun onFinal() {
                    hideTipsDialog()
                }

                // Replaces the adapter's rows with the fetched list, on the main thread because of
                // observeOn.
                override fun onSuccess(departmentGroups: List<DepartmentGroup>) {
                    mAdapter.setGroups(departmentGroups)
                }

                // Errors are only logged, not reported
                override fun report(context: Context, e: Throwable) {
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_department_group)
        mAdapter=DepartGroupAdapter()
        mRecyclerView.adapter=mAdapter
        mRecyclerView.layoutManager=LinearLayoutManager(this)
        // Create goes through the server using the department id, while View already has a groupId
        // and opens the chat with no request.
        mAdapter.setListener(object :DepartGroupAdapter.ItemActionListener{
            override fun onCreateClick(view: View, holder: DepartGroupAdapter.ViewHolder, item: DepartmentGroup) {
                createDepartGroup(item.deptId)
            }

            override fun onViewClick(view: View, holder: DepartGroupAdapter.ViewHolder, item: DepartmentGroup) {
                V5ChatActivity
                    .intent(context)
                    .sid(item.groupId)
                    .name(item.deptName)
                    .uid(item.groupId)
                    .start()
                finish()
            }
        })
        getDepartList()
    }


    override fun getActionBarTitle() = R.string.session_shortcut_new_department_group

    // This is an instance member, so callers need an object of this class; it starts a new
    // DepartGroupActivity with an explicit intent.
    fun start(context: Context){
        context.startActivity(Intent(context,DepartGroupActivity::class.java))
    }
}
