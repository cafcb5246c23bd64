/*
 * Explains why a permission is needed and offers to open this app's system settings page.
 * showDialog maps a permission name to a message string resource, keeps it in tipRes, and shows
 * this instance. onCreateDialog builds the alert from tipRes, and onSaveInstanceState stores it so
 * that a recreated fragment shows the same text. Calling show directly instead of showDialog
 * leaves tipRes at its initial 0. The remaining overrides report lifecycle events to
 * FragmentTrackHelper.
 */
package com.branoro.fragment

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.branoro.connect.R
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

class PermissionSettingDialog : DialogFragment() {
    /**
     * Message string resource, set by showDialog before showing; it is kept in the saved state so
     * a recreated fragment shows the same message.
     */
    private var tipRes = 0
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            // This uses the value written by onSaveInstanceState. If the key is absent, the
            // current field value is kept.
            tipRes = savedInstanceState.getInt("tipRes", tipRes)
        }
        // The title is always the same; only the message changes with the permission.
        return AlertDialog.Builder(context!!)
            .setTitle(R.string.mc_request_permission_title)
            .setMessage(tipRes)
            .setPositiveButton(
                R.string.mc_request_permission_to_settings,
                DialogInterface.OnClickListener { dialog, which ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A package-scheme URI with this app's package name makes the settings screen
                    // open this app's own details page. context!! throws if the fragment is
                    // detached.
                    intent.data = Uri.fromParts("package", context!!.packageName, null)
                    startActivity(intent)
                })
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreateDialog, or the message is lost when the
        // fragment is recreated.
        outState.putInt("tipRes", tipRes)
    }

    fun showDialog(fragmentManager: FragmentManager, permission: String) {
        // Related permissions share one message. For example, READ_CONTACTS, WRITE_CONTACTS and
        // GET_ACCOUNTS all map to mc_request_read_contacts, and either location permission maps to
        // mc_request_location_permission.
        tipRes = when {
            (Manifest.permission.READ_EXTERNAL_STORAGE == permission
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE == permission) -> {
                R.string.mc_request_external_storage
            }
            Manifest.permission.RECORD_AUDIO == permission -> {
                R.string.mc_request_audio_permission
            }
            Manifest.permission.CAMERA == permission -> {
                R.string.mc_request_camera_permission
            }
            Manifest.permission.ACCESS_COARSE_LOCATION == permission || Manifest.permission.ACCESS_FINE_LOCATION == permission -> {
                R.string.mc_request_location_permission
            }
            Manifest.permission.READ_PHONE_STATE == permission -> {
                R.string.mc_request_read_phone
            }
            Manifest.permission.READ_CONTACTS == permission || Manifest.permission.WRITE_CONTACTS == permission || Manifest.permission.GET_ACCOUNTS == permission -> {
                R.string.mc_request_read_contacts
            }
            Manifest.permission.SEND_SMS == permission || Manifest.permission.READ_SMS == permission -> {
                R.string.mc_request_read_sms
            }
            else -> {
                // Any permission not listed above uses the settings button's own text as the
                // message.
                R.string.mc_request_permission_to_settings
            }
        }
        // tipRes must be set before show, because onCreateDialog reads it when the dialog is
        // created.
        show(fragmentManager, PermissionSettingDialog::class.java.simpleName)
    }

    @NBSInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @NBSInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @NBSInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @NBSInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }


}
