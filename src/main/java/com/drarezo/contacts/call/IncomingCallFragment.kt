/*
 * Guards an incoming-call reminder behind a one-time consent dialog, two stored flags and three
 * permissions. attach shows the dialog only while the alert flag is still true; either answer
 * clears that flag, and agreeing also stores the enable flag and adds an instance of this fragment
 * by tag, with no container. Once its activity is created, that fragment requests phone-state and
 * call-log access. When both are granted, the consumer checks the floating-window permission and
 * asks for it if it is missing. Later attach calls re-add the fragment only when
 * isEnableCallReminder reports the flag and all three permissions.
 */
package com.drarezo.contacts.call

import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.branoro.utils.BuildConfigHelper
import com.drarezo.util.McPreferences
import com.drarezo.util.RomUtils
import com.branoro.connect.R
import com.branoro.fragment.McDialogFragment
import com.branoro.fragment.PermissionSettingDialog

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import kotlin.jvm.JvmStatic

class IncomingCallFragment : Fragment() {

    companion object {
        /**
         * Stored in the default McPreferences and defaults to false, so the reminder is off until
         * the user agrees.
         */
        const val PREF_ENABLE_CALL_REMIND = "enable_call_reminder"
        /**
         * Defaults to true, so the consent dialog appears on the first attach and keeps appearing
         * until one of its buttons is pressed.
         */
        const val PREF_SHOW_CALL_REMIND_ALERT = "show_call_reminder_alert"
        @JvmStatic
        fun apply(activity: FragmentActivity, showSettingDialog: Boolean) {
            // Both permissions are requested together, so the consumer receives one combined
            // Permission, granted only if both are. showSettingDialog decides whether a refusal
            // can open the settings dialog.
            RxPermissions(activity)
                    .requestEachCombined(READ_PHONE_STATE, READ_CALL_LOG)
                    .subscribe(PermissionResultConsumer(showSettingDialog, activity))
        }
        @JvmStatic
        fun attach(activity: FragmentActivity) {
            // Nothing happens when the caller-info build flag is off.
            if (BuildConfigHelper.fCallerInfo()) {
                if (McPreferences.getDefault().getBoolean(PREF_SHOW_CALL_REMIND_ALERT, true)) {
                    val alertDialog: AlertDialog = AlertDialog.Builder(activity)
                            .setTitle(R.string.p_contacts_call_reminder_alert_title)
                            .setMessage(R.string.p_contacts_call_reminder_alert_message)
                            .setPositiveButton(R.string.p_contacts_call_reminder_protocol_agree, ProtocolAgreeListener(activity))
                            .setNegativeButton(R.string.p_contacts_call_reminder_protocol_disagree, ProtocolDisagreeListener)
                            .setCancelable(false)
                            .create()
                    McDialogFragment.newInstance(alertDialog)
                            .show(activity.supportFragmentManager)
                } else {
                    // After the dialog has been answered, the fragment is re-added only if
                    // everything is already granted; missing permissions are not requested again
                    // from this branch.
                    if (isEnableCallReminder(activity)) enableCallReminder(activity)
                }
            }
        }

        @JvmStatic
        fun disableCallReminder() {
            // Clears only the flag; an already added fragment and any granted permissions are left
            // as they are.
            McPreferences.getDefault().putBoolean(PREF_ENABLE_CALL_REMIND, false)
        }

        @JvmStatic
        fun enableCallReminder(activity: FragmentActivity) {
            McPreferences.getDefault().putBoolean(PREF_ENABLE_CALL_REMIND, true)
            // commitAllowingStateLoss lets this run from a dialog click even after the activity
            // state was saved, at the risk of the transaction being lost.
            activity.supportFragmentManager
                    .beginTransaction()
                    .add(IncomingCallFragment(), IncomingCallFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
        }

        @JvmStatic
        fun isEnableCallReminder(context: Context): Boolean {
            // All four checks must pass. For example, with the flag set and both runtime
            // permissions granted but no floating-window permission, the result is false.
            return McPreferences.getDefault().getBoolean(PREF_ENABLE_CALL_REMIND, false)
                    && ContextCompat.checkSelfPermission(context, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                    && RomUtils.checkFloatWindowPermission(context)
        }

        class ProtocolAgreeListener(private val activity: FragmentActivity) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Marks the alert as answered before enabling, so the dialog will not reappear
                // even while the permission request is still pending.
                McPreferences.getDefault().putBoolean(PREF_SHOW_CALL_REMIND_ALERT, false)
                enableCallReminder(activity)
            }
        }

        object ProtocolDisagreeListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Refusing only stops the alert from showing again; the enable flag stays false.
                McPreferences.getDefault().putBoolean(PREF_SHOW_CALL_REMIND_ALERT, false)
            }
        }

        class PermissionResultConsumer(val showSettingDialog: Boolean, val activity: FragmentActivity) : Consumer<Permission> {
            override fun accept(permission: Permission) {
                handlePermissionResult(permission)
            }

            fun handlePermissionResult(permission: Permission) {
                if (!permission.granted) {
                    if (showSettingDialog) {
                        // The first permission that can no longer be requested is sent to the settings dialog.
                        val deniedPermission = permission.name.split(", ").firstOrNull {
                            // A combined result joins the names with ", ", so splitting recovers
                            // each one; a name for which no rationale would be shown is treated as
                            // no longer requestable.
                            !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                        }
                        // When every denied permission can still show a rationale, no dialog
                        // appears.
                        if (deniedPermission != null) {
                            PermissionSettingDialog().showDialog(activity.supportFragmentManager, deniedPermission)
                        }
                    }
                } else {
                    // Runtime access alone is not enough. The floating-window permission is
                    // requested next through RomUtils, passing this class's simple name.
                    if (!RomUtils.checkFloatWindowPermission(activity))
                        RomUtils.applyPermission(activity, IncomingCallFragment::class.java.simpleName)
                }
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.apply {
            // The Companion qualifier picks the companion's apply over Kotlin's scope function.
            // Passing false means a refusal here never opens the settings dialog.
            Companion.apply(this, false)
        }
    }
}
