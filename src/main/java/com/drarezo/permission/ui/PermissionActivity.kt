/*
 * Runs the permission request screen with onCreate routed through ConnectAspect. onCreate builds a
 * join point and an AjcClosure1, then the aspect's setPermissionOrientation advice runs, and the
 * closure calls onCreateBody. onCreateBody inflates the view binding, shows the title and
 * description, and requests the permissions named in the Intent. onRequestPermissionsResult
 * returns the names and grant results as RESULT_OK and finishes, while a missing or empty array
 * finishes without a result. mBinding is assigned only in onCreateBody and read again in
 * onDestroy, so onDestroy depends on the closure having run.
 */
package com.drarezo.permission.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import app.aspect.ConnectAspect
import app.permission.ui.layout.databinding.PermissionUiLayoutRequestBinding
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.aspectj.runtime.reflect.Factory

@NBSInstrumented
class PermissionActivity : AppCompatActivity() {

  private lateinit var mBinding: PermissionUiLayoutRequestBinding

  companion object {
    /**
     * Static description of the onCreate execution join point, built once for the class and reused
     * by every onCreate call.
     */
    private val ajc_tjp_0: JoinPoint.StaticPart = Factory("PermissionActivity.kt", PermissionActivity::class.java)
      .makeSJP("method-execution", Factory("PermissionActivity.kt", PermissionActivity::class.java)
        .makeMethodSig("4", "onCreate", "com.drarezo.permission.ui.PermissionActivity", "android.os.Bundle",
          "savedInstanceState", "", "void"), 31)
  }

  override fun finish() {
    super.finish()
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
  }

  /** ConnectAspect's around advice (setPermissionOrientation) fixes the orientation, then proceeds. */
  override fun onCreate(savedInstanceState: Bundle?) {
    // The activity is passed as both this and target, with the Bundle as the single argument.
    val joinPoint = Factory.makeJP(ajc_tjp_0, this, this, savedInstanceState)
    ConnectAspect.getInstance().setPermissionOrientation(
      AjcClosure1(arrayOf(this, savedInstanceState, joinPoint)).linkClosureAndJoinPoint(69648))
  }

  /** Runs the original onCreate body with the state's arguments. */
  private class AjcClosure1(args: Array<Any?>) : AroundClosure(args) {
    override fun run(args: Array<out Any?>?): Any? {
      // The state holds the array built in onCreate: index 0 is the activity, 1 the Bundle and 2
      // the join point.
      val state = this.state
      (state[0] as PermissionActivity).onCreateBody(state[1] as Bundle?)
      return null
    }
  }

  private fun onCreateBody(savedInstanceState: Bundle?) {
    NBSAppInstrumentation.activityCreateBeginIns(this)
    // The superclass onCreate runs here, inside the advice, rather than in the overriding
    // onCreate.
    super.onCreate(savedInstanceState)
    mBinding = PermissionUiLayoutRequestBinding.inflate(layoutInflater)
    setContentView(mBinding.root)
    ViewCompat.getWindowInsetsController(mBinding.root)?.apply {
      this.isAppearanceLightStatusBars =
        intent.getBooleanExtra(EXTRA_LIGHT_STATUS_BAR, true)
    }
    val title = mBinding.title
    title.text = intent.getStringExtra(EXTRA_TITLE)
    val description = mBinding.description
    description.text = intent.getStringExtra(EXTRA_DESC)
    val permissions = intent?.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS)
    if (permissions == null || permissions.isEmpty()) {
      finish()
    } else {
      // Results arrive in onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE from the
      // top-level constants.
      ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE)
      mBinding.root.animate()?.apply {
        cancel()
        // Animates the root's alpha to 1 over 250 ms, starting 500 ms after the call.
        setDuration(250L).alpha(1f).setStartDelay(500L)
      }
    }
    NBSAppInstrumentation.activityCreateEndIns()
  }

  override fun onDestroy() {
    super.onDestroy()
    mBinding.root.animate()?.apply {
      cancel()
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Other request codes fall through and leave the activity open.
    when (requestCode) {
      PERMISSIONS_REQUEST_CODE -> {
        val result = Intent()
        // grantResults[i] is the outcome for permissions[i].
        result.putExtra(EXTRA_PERMISSIONS, permissions)
        result.putExtra(EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        setResult(Activity.RESULT_OK, result)
        finish()
      }

    }
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    NBSGestureInstrument.dispatchTouchEvent(ev)
    return super.dispatchTouchEvent(ev)
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    NBSActionInstrumentation.onKeyDownAction(keyCode)
    return super.onKeyDown(keyCode, event)
  }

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

  override fun onStop() {
    NBSAppInstrumentation.activityStop(this)
    super.onStop()
  }
}
