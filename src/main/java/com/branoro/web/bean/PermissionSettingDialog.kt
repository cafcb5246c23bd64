/*
 * Shows a dialog telling the user a permission is off, with a button that opens this app's system
 * details settings page. Callers use showDialog, which picks the title and message from the
 * permission name. It then removes any earlier instance found by tag and shows this one
 * synchronously, after which onCreateDialog builds a non-cancelable AlertDialog from those two
 * fields. The text is saved to and restored from the instance state bundle, so a recreated
 * fragment keeps it. Both SettingDialogBean flags are cleared when the fragment is destroyed or
 * showing fails.
 */
package com.branoro.web.bean

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.drarezo.log.MLog
import com.branoro.commonui.CommonApplication
import com.branoro.connect.R

/**
 * 引导用户前往应用设置页开启权限的弹窗
 */
class PermissionSettingDialog : DialogFragment() {
    /**
     * Optional external listener, called from onDismiss before the fragment's own dismiss
     * handling.
     */
    private var mOnOnDismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Filled by showDialog before the fragment is shown, or restored from the saved bundle.
     */
    private var content:String? = ""
    private var title:String? = ""
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // After recreation showDialog is not called again, so the text must come from the bundle;
        // the current value serves as the default.
        if(savedInstanceState != null){
            content = savedInstanceState.getString(TIP_RES_KEY, content)
            title = savedInstanceState.getString(TIP_TITLE_KEY, title)
            MLog.i("savedInstanceState not null : tipRes=${content}")
        }
        val tipContent = try{
            content
        }catch (e:Resources.NotFoundException){
            MLog.e("tipRes=$content",e)
            resources.getString(R.string.mc_request_permission_to_settings)
        }

        val tipTitle = try{
            title
        }catch (e:Resources.NotFoundException){
            MLog.e("tipRes=$title",e)
            resources.getString(R.string.mc_request_permission_title)
        }

        // The positive button opens settings; the negative button has no listener and only
        // dismisses. The builder's show() returns the AlertDialog used as this fragment's dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(tipTitle)
            .setMessage(tipContent)
            .setCancelable(false)
            .setPositiveButton(R.string.mc_request_permission_to_settings) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Builds a "package:" URI with this app's package name, which the application
                // details settings action uses to pick the app.
                val uri = Uri.fromParts("package", requireContext().packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton(
                android.R.string.cancel,
                null
            ).show()
    }

    /**
     * Resets both flags no matter which permission was shown, so later callers can show a settings
     * dialog again.
     */
    override fun onDestroy() {
        super.onDestroy()
        SettingDialogBean.setStorageDialogFlag(false)
        SettingDialogBean.setLocationDialogFlag(false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        mOnOnDismissListener?.onDismiss(dialog)
        super.onDismiss(dialog)
    }

    /**
     * Persists the current text under the shared keys so onCreateDialog can restore it after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(TIP_RES_KEY, content)
        outState.putString(TIP_TITLE_KEY, title)
    }


    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        mOnOnDismissListener = listener
    }

    /**
     * Must be called on a fresh instance. If the app context is null, every ?. chain yields null
     * and the dialog shows without title or message.
     */
    fun showDialog(fragmentManager: FragmentManager,permission: String) {
        MLog.i("request permission is $permission")
        val application:Context? =CommonApplication.getAppContext()
        // Each branch formats the same title and content resources with a Chinese label for the
        // feature group. The media-read permissions are matched as literal strings and grouped
        // with storage.
        content = when (permission) {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO" -> {
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format("相册和文件")
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format("相册和文件")
            }
            Manifest.permission.RECORD_AUDIO -> {
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format("麦克风")
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format("麦克风")
            }
            Manifest.permission.CAMERA -> {
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format("相机")
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format("相机")
            }
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION -> {
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format("位置")
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format("位置")
            }
            Manifest.permission.ACCESS_BACKGROUND_LOCATION -> {
                // Background location uses fixed Chinese text instead of the formatted resources.
                title ="未开启始终允许定位权限"
                "会影响到部分功能正常使用,请前往设置-应用-示例应用-位置权限-始终允许"

            }
            Manifest.permission.READ_PHONE_STATE -> {
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format("设备信息")
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format("设备信息")
            }
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS -> {
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format("通讯录")
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format("通讯录")
            }
            Manifest.permission.CALL_PHONE -> {
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format("拨打电话")
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format("拨打电话")
            }
            "android.permission.BLUETOOTH_SCAN","android.permission.BLUETOOTH_CONNECT","android.permission.BLUETOOTH_ADVERTISE" -> {
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format("附近设备")
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format("附近设备")
            }
            else -> {
                // Unlisted permissions insert the raw name, for example "android.permission.X",
                // into both strings.
                title = application?.getString(R.string.mc_request_permission_setting_title)?.format(permission)
                application?.getString(R.string.mc_request_permission_setting_content)
                    ?.format(permission)
            }
        }

        // Removes a previous instance registered under this class's simple name.
        // commitAllowingStateLoss lets the removal commit even after state was saved.
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag(PermissionSettingDialog::class.java.simpleName)
        if (prev != null) {
            ft.remove(prev).commitAllowingStateLoss()
        }
        try {
            // showNow adds the fragment synchronously under the same tag. If it throws, both flags
            // are cleared so they do not stay set without a visible dialog.
            showNow(fragmentManager, javaClass.simpleName)
        } catch (e: Exception) {
            SettingDialogBean.setStorageDialogFlag(false)
            SettingDialogBean.setLocationDialogFlag(false)
            MLog.e("showNow error", e)
        }
    }
}
