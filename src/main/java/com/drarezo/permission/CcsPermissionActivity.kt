/*
 * Asks for runtime permissions and hands the outcome back to the caller. onCreate reads the title,
 * description and permission array from the launching Intent, shows the two texts and calls
 * ActivityCompat.requestPermissions. onRequestPermissionsResult packs the permission names and
 * grant results into a RESULT_OK Intent and finishes. A missing or empty array makes the activity
 * finish at once without setting a result. Lifecycle, touch and key callbacks are bracketed by NBS
 * instrumentation calls.
 */
package com.drarezo.permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import com.drarezo.base.API26CompatActivity
import com.branoro.connect.R
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class CcsPermissionActivity : API26CompatActivity() {
  companion object {
    /**
     * Only results carrying this code are answered in onRequestPermissionsResult.
     */
    const val PERMISSIONS_REQUEST_CODE = 2222

    const val EXTRA_TITLE = "com.drarezo.activity.permission.extra.permission_title"
    const val EXTRA_DESC = "com.drarezo.activity.permission.extra.permission_desc"
    //传设置为等权限的数组 string[]
    const val EXTRA_REQUEST_PERMISSIONS = "com.drarezo.activity.extra.PERMISSIONS"
    //result
    const val EXTRA_PERMISSIONS = "com.drarezo.activity.result.extra.PERMISSIONS"
    const val EXTRA_PERMISSION_GRANT_RESULTS = "com.drarezo.activity.result.extra.PERMISSION_GRANT_RESULTS"
    const val EXTRA_LIGHT_STATUS_BAR = "com.drarezo.activity.permission.extra.lightStatusBar"
  }

  override fun finish() {
    super.finish()
    // Called after super.finish so the fade-out replaces the default exit transition.
    overridePendingTransition(R.anim.ccs_stay_in_place, R.anim.ccs_fade_out)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    NBSAppInstrumentation.activityCreateBeginIns(this)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.ccs_permission_ui_layout_request)
    // If no controller is returned, the status bar appearance is left unchanged; when the extra is
    // absent, the default true asks for dark status bar icons.
    ViewCompat.getWindowInsetsController(window.decorView)?.apply {
      this.isAppearanceLightStatusBars =
        intent.getBooleanExtra(EXTRA_LIGHT_STATUS_BAR, true)
    }
    val title = findViewById<TextView>(butterknife.R.id.title)
    title.text = intent.getStringExtra(EXTRA_TITLE)
    val description = findViewById<TextView>(com.exmidea.R.id.description)
    description.text = intent.getStringExtra(EXTRA_DESC)
    val permissions = intent?.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS)
    // This path never calls setResult, so the caller receives the default RESULT_CANCELED with no
    // data.
    if (permissions == null || permissions.isEmpty()) {
      finish()
    } else {
      ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE)
      window.decorView.animate()?.apply {
        cancel()
        setDuration(250L).setStartDelay(500L)
      }
    }

    NBSAppInstrumentation.activityCreateEndIns()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels any pending delayed animation on the decor view so it does not start after the
    // activity is gone.
    window.decorView.animate()?.apply {
      cancel()
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Any other request code is ignored, and the activity stays open.
    when (requestCode) {
      PERMISSIONS_REQUEST_CODE -> {
        val result = Intent()
        // The platform supplies both arrays in matching order, so grantResults[i] belongs to
        // permissions[i].
        result.putExtra(EXTRA_PERMISSIONS, permissions)
        result.putExtra(EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        setResult(Activity.RESULT_OK, result)
        finish()
      }
    }
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // Reports the gesture to the instrumentation agent before normal dispatch and returns the
    // super result unchanged.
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
