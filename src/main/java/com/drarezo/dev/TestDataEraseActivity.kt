/*
 * Drives a data-erase task by hand from three buttons: one queries the waiting erase tasks and
 * keeps the first task's id, and the other two report that task as erased or as failed. The id
 * passes between them only through the tasksId field, so a query has to succeed before the report
 * buttons send a non-null id. Each request runs on an io thread, is composed with bindToLifecycle
 * so the subscription follows the activity's lifecycle, and delivers its result on the main thread
 * to a text view or a toast. The remaining overrides wrap the superclass calls in NBS
 * instrumentation calls.
 */
package com.drarezo.dev

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.mam.MamSdk
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.ToastUtils
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.map.sdk.rest.result.DataEraseInfo
import com.branoro.map.sdk.rest.result.MapObserver
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@NBSInstrumented
class TestDataEraseActivity : McBaseActivity() {

    /**
     * Each click listener calls its handler between NBS onClickEventEnter and onClickEventExit so
     * the whole handler falls inside the recorded click, and each !! throws a NullPointerException
     * at startup if a button id is missing from the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dev_test_data_erase)
        findViewById<Button>(R.id.queryBtn)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                NBSActionInstrumentation.onClickEventEnter(view)
                loadTask()
                NBSActionInstrumentation.onClickEventExit()
            }
        })
        findViewById<Button>(R.id.okBtn)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                NBSActionInstrumentation.onClickEventEnter(view)
                clearSuccess()
                NBSActionInstrumentation.onClickEventExit()
            }
        })
        findViewById<Button>(R.id.failBtn)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                NBSActionInstrumentation.onClickEventEnter(view)
                clearFail()
                NBSActionInstrumentation.onClickEventExit()
            }
        })
        NBSAppInstrumentation.activityCreateEndIns()
    }

    /**
     * Holds the id of the first task from the last successful query; it is null until then and is
     * overwritten with null when a later query returns null data, an empty list or a first task
     * without an id.
     */
    var tasksId: String? = null

    /**
     * Asks the rest client for waiting erase tasks under a fixed string and this app's key, and
     * shows the server message in resultTv; on failure only the exception message is shown and
     * tasksId keeps its old value.
     */
    fun loadTask() {
        MamSdk.restClient().waitingExecute("HP 8214", MucSdk.appKey())
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MapObserver<Result<List<DataEraseInfo>>>() {
                    override fun onSuccess(result: Result<List<DataEraseInfo>>) {
                        findViewById<TextView>(R.id.resultTv)!!.text  = result.msg
                        // Example: data listing tasks with ids a then b stores a, and an empty
                        // list stores null.
                        tasksId = result.data?.firstOrNull()?.id
                    }

                    override fun onFailed(e: Throwable) {
                        findViewById<TextView>(R.id.resultTv)!!.text  = e.message
                    }

                })
    }

    /**
     * Reports the stored task as erased, sending tasksId as it stands, null included when no query
     * has set it; a fixed toast confirms the call, and a failure shows the exception message.
     */
    fun clearSuccess() {
        MamSdk.restClient().dataEraseComplete(tasksId).subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<*>>(context){
                    override fun onSuccess(result: Result<*>) {
                        ToastUtils.showShort(appContext,"擦除成功")
                    }

                    override fun onFailed(e: Throwable) {
                        ToastUtils.showShort(appContext,e.message)
                    }

                    // Failures are only shown as a toast, not reported.
                    override fun report(context: Context, e: Throwable) {
                    }

                })

    }


    /**
     * Reports the stored task as failed with a fixed reason string; the success toast confirms
     * only that this failure report was accepted, not that anything was erased.
     */
    fun clearFail() {
        MamSdk.restClient().dataEraseError(tasksId,"测试失败").subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<*>>(context){
                    override fun onSuccess(result: Result<*>) {
                        ToastUtils.showShort(appContext,"擦除失败")
                    }

                    override fun onFailed(e: Throwable) {
                        ToastUtils.showShort(appContext,e.message)
                    }

                    // Failures are only shown as a toast, not reported.
                    override fun report(context: Context, e: Throwable) {
                    }

                })

    }

    /**
     * Hands every touch event to the gesture instrumentation before normal dispatch, and returns
     * the superclass result unchanged.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Records the key code, then leaves key handling and its return value to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * This override and the onResume and onStart overrides run the superclass call between a begin
     * and an end instrumentation call, so the recorded span covers the lifecycle work.
     */
    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    /**
     * Unlike the other lifecycle overrides, stop is recorded with a single call made before the
     * superclass runs.
     */
    override fun onStop() {
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }
}
