package com.drarezo.dev.uikit.activity

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.qrcode.QrDecoder

/**
 * The developer's scan check: picks a picture and shows the code the app's decoder reads in it.
 */
class ScanActivity : AppCompatActivity() {

    private lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        result = TextView(this)
        setContentView(result)
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_PICK || uri == null) {
            finish()
            return
        }
        val bitmap = contentResolver.openInputStream(uri)?.use { android.graphics.BitmapFactory.decodeStream(it) }
        result.text = bitmap?.let { QrDecoder.decodeWithZxing(it)?.text } ?: "no code"
    }

    companion object {
        private const val REQUEST_PICK = 1
    }
}
