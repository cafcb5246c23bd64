/*
 * Hosts a camera screen whose capture work is delegated to a CameraFragment placed in
 * camera_layout, with the activity's intent extras passed on as its arguments. Toolbar menu items
 * and the on-screen buttons forward to that fragment: switch camera, flash, take picture, confirm,
 * and cancel. Results come back through the public methods: confirmPicAction shows a captured
 * image and switches to the confirm controls, and showLoading shows a spinner in place of the
 * shutter button. UI changes are wrapped in runOnUiThread or View.post, so these public entry
 * points need not be called from the main thread.
 */
package com.branoro.camerax

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.drarezo.util.setSafeOnClickListener
import com.branoro.camerax.utils.setBottomInset
import com.branoro.camerax.utils.setInsetsListener
import com.branoro.camerax.utils.setRightInset
import com.branoro.connect.R
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class CameraActivity : AppCompatActivity() {

    /**
     * Set in onCreate; the button and menu handlers use safe calls, so they do nothing if it is
     * null.
     */
    private var cameraFragment: CameraFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camerax)
        initView()

        cameraFragment = CameraFragment().apply {
            arguments = intent.extras
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity's
        // state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.camera_layout, cameraFragment!!, CameraFragment().tag)
            .commitAllowingStateLoss()
    }

    private fun adjustInsets() {
        // Keeps the shutter button clear of system bars: the bottom inset in portrait and the
        // right inset in landscape, where the bars move to the side.
        findViewById<ImageButton>(R.id.fabTakePicture).setInsetsListener { view, windowInsets ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait mode: apply the bottom inset
                view.setBottomInset(insets = windowInsets.systemWindowInsetBottom)
            } else {
                // In landscape mode: apply the right inset
                view.setRightInset(insets = windowInsets.systemWindowInsetRight)
            }
        }
    }

    private fun initView() {
        adjustInsets()
        setSupportActionBar(findViewById(R.id.toolbar))
        // setSupportActionBar was just called with the toolbar, which is why the non-null
        // assertion is expected to hold.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon = this@CameraActivity.resources.getDrawable(R.drawable.ic_close_white)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        // Restores the shooting controls before asking the fragment to release the camera.
        findViewById<ImageButton>(R.id.cancelCamera).setSafeOnClickListener {
            refreshUI(false)
            cameraFragment?.releaseCamera()
        }

        findViewById<ImageButton>(R.id.fabTakePicture).setSafeOnClickListener {
            cameraFragment?.takePicture()
        }

        findViewById<ImageButton>(R.id.confirmImg).setSafeOnClickListener {
            cameraFragment?.confirmImgAction()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * With true, shows the confirm state: the shutter becomes INVISIBLE and the cancel and confirm
     * controls appear. With false, the shutter comes back and the confirm controls are GONE.
     * Either way the progress bar is hidden.
     */
    private fun refreshUI(action:Boolean) {
        runOnUiThread {
            findViewById<ImageButton>(R.id.fabTakePicture).visibility = if (action) View.INVISIBLE else View.VISIBLE
            findViewById<ImageButton>(R.id.cancelCamera).visibility = if (action) View.VISIBLE else View.GONE
            findViewById<ImageButton>(R.id.confirmImg).visibility = if (action) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.confirmLin).visibility = if (!action) View.GONE else View.VISIBLE
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE

            isConfirmImg(action)
        }
    }


    fun confirmPicAction(imageUri: Uri) {
        // Posting to the ImageView runs the Glide load and the UI switch on the main thread.
        findViewById<ImageView>(R.id.confirmPic).post {
            findViewById<ImageView>(R.id.confirmPic).let {
                Glide.with(this).load(imageUri).into(it)
            }
            refreshUI(true)
        }
    }

    fun isConfirmImg(result:Boolean){

    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.camera, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for the two handled items; anything else goes to the default handling.
        return when (item.itemId) {
            R.id.switch_camera -> {
                cameraFragment?.toggleCamera()
                true
            }
            R.id.flash_camera -> {
                cameraFragment?.setFlashMode()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Uses GONE rather than INVISIBLE for the shutter, unlike refreshUI(true).
     */
    fun showLoading() {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.fabTakePicture).visibility = View.GONE
        }
    }
}
