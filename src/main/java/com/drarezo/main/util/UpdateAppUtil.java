/*
 * Installs a local APK file, and on Android O and later first obtains the app's permission to
 * install unknown packages. promptInstallWithListener installs at once below O, or when installs
 * may already be requested; otherwise it adds an InstallFragment with no view container, passing
 * the path and dialog texts as arguments. That fragment requests REQUEST_INSTALL_PACKAGES once its
 * activity is created. If the permission is granted it installs and removes itself. If it is
 * refused, a dialog offers the unknown-app-sources settings screen, and on return from there it
 * installs or reports a cancel through InstallCancelListener, then removes itself.
 */
package com.drarezo.main.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.exmidea.R;
import com.drarezo.util.FileUtils;
import com.drarezo.util.IntentUtils;
import com.drarezo.util.SDCardUtils;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

/**
 * @description 应用更新工具类
 */

public class UpdateAppUtil {

    /**
     * 安装 Apk 文件
     */
    public static void install(Context context, String filePath) {
        installApk(context, filePath);
    }

    /**
     * 安装 Apk 文件
     *
     * @param filePath 安装文件地址
     */
    public static void installApk(@NonNull Context context, String filePath) {
        // A missing file ends the call silently, with no error and no cancel callback.
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // The mode is passed as a Unix-style octal string, where 604 means owner read-write, no
        // group access and read for others.
        if (!SDCardUtils.isSDCardEnable(context)) {
            FileUtils.chmod("604", filePath);
        }

        // The provider authority is the package name plus a fixed suffix, so package a.b gives
        // a.b.fileProvider.
        context.startActivity(IntentUtils.getInstallAppIntent(context, file, context.getPackageName() + ".fileProvider"));
    }

    /**
     * 提示去安装
     *
     * @param activity     宿主 activity
     * @param filePath     安装文件地址
     * @param message      提示文本
     * @param positiveText 跳转至设置界面 按钮文本
     * @param negativeText 取消 按钮文本
     */
    public static void promptInstall(@NonNull FragmentActivity activity, @NonNull String filePath,
                                     @NonNull String message, @NonNull String positiveText, @NonNull String negativeText) {
        // A null listener here still lets the fragment fall back to the host activity in onAttach,
        // if the activity implements InstallCancelListener.
        promptInstallWithListener(activity, filePath, message, positiveText, negativeText, null);
    }

    public static void promptInstallWithListener(@NonNull FragmentActivity activity, @NonNull String filePath,
                                                 @NonNull String message, @NonNull String positiveText, @NonNull String negativeText,
                                                 @Nullable InstallCancelListener listener) {
        // TextUtils.isEmpty is true for both null and "", so neither starts an install or adds a
        // fragment.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The version check short-circuits, so canRequestPackageInstalls, which exists only from
        // API 26, is never called on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()) {
            UpdateAppUtil.installApk(activity, filePath);
        } else {
            InstallFragment installFragment = new InstallFragment();
            Bundle args = new Bundle();
            // These keys must match the ones read back in InstallFragment.onCreate. Arguments are
            // kept if the system recreates the fragment.
            args.putString("filePath", filePath);
            args.putString("message", message);
            args.putString("positiveText", positiveText);
            args.putString("negativeText", negativeText);
            installFragment.setArguments(args);
            // The listener is not kept in the arguments, so a recreated fragment only gets one
            // through onAttach from the activity.
            installFragment.setOnCancelListener(listener);
            // The fragment is added by tag with no container. commit() throws
            // IllegalStateException if it is called after the activity has saved its state.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(installFragment, InstallFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Headless fragment that runs the permission request, the explanation dialog and the settings
     * round trip in order, and removes itself once the flow ends.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static class InstallFragment extends Fragment {

        /**
         * Bundle key under which the dialog's own saved state is stored in the fragment's state.
         */
        public static final String SAVED_DIALOG_STATE_TAG = "android:savedDialogState";
        /**
         * Two request codes tell the settings-screen result apart from the runtime permission
         * result.
         */
        public static final int REQUEST_GET_UNKNOWN_APP_SOURCES = 10002;
        public static final int REQUEST_INSTALL_PACKAGES = 10001;

        /**
         * Created on the first refusal and reused on later ones. It is dismissed and set to null
         * in onDestroyView.
         */
        @Nullable
        public Dialog mDialog;
        @Nullable
        public InstallCancelListener mOnCancelListener;
        public String message;
        public String filePath;
        public String positiveText;
        public String negativeText;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // The activity is used only when no listener was set explicitly. setOnCancelListener
            // runs before the add, so an explicit listener is already present here.
            if (context instanceof InstallCancelListener && mOnCancelListener == null) {
                mOnCancelListener = ((InstallCancelListener) context);
            }
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The request runs on every onActivityCreated, including after recreation, so a
            // restored fragment asks again.
            requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PACKAGES);

            if (savedInstanceState != null) {
                Bundle dialogState = savedInstanceState.getBundle(SAVED_DIALOG_STATE_TAG);
                // mDialog is only built in onRequestPermissionsResult, so on a freshly recreated
                // instance it is still null here and the saved dialog state is not applied.
                if (mDialog != null && dialogState != null) {
                    mDialog.onRestoreInstanceState(dialogState);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Other request codes are ignored and leave the fragment in place.
            if (REQUEST_GET_UNKNOWN_APP_SOURCES == requestCode) {
                // If the fragment has lost its context, neither the install nor the cancel
                // callback runs, but the fragment is still removed below.
                if (getContext() != null) {
                    if (getContext().getPackageManager().canRequestPackageInstalls()) {
                        UpdateAppUtil.install(getContext(), filePath);
                    } else {
                        if (mOnCancelListener != null) {
                            mOnCancelListener.onRequestInstallCancel();
                        }
                    }
                }
                // Removal happens for this request code whether the install ran or was cancelled.
                destroy();
            }
        }

        public void destroy() {
            // isAdded guards against removing twice. commitAllowingStateLoss lets removal proceed
            // even when results arrive after the activity saved its state.
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Missing keys read as null; a null filePath would reach installApk unchecked.
            Bundle args = getArguments();
            if (args != null) {
                message = args.getString("message");
                filePath = args.getString("filePath");
                positiveText = args.getString("positiveText");
                negativeText = args.getString("negativeText");
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (mDialog != null) {
                // dismiss() does not fire the cancel listener, so tearing down the view reports no
                // cancel to the caller.
                mDialog.setOnDismissListener(null);
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (REQUEST_INSTALL_PACKAGES == requestCode) {
                // An empty grantResults array, as from an interrupted request, is handled as a
                // refusal and shows the dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //直接执行安装
                    UpdateAppUtil.install(getContext(), filePath);
                    destroy();
                } else {
                    //展示提示，如果确定，跳转至未知来源应用设置界面，如果取消关闭当前 fragment，执行 onRequestInstallCancel 回调
                    if (mDialog == null) {
                        mDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setMessage(message)
                                .setPositiveButton(positiveText, (dialog, which) -> {
                                    // The package: URI opens the unknown-sources setting for this
                                    // app only.
                                    Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    // The fragment stays attached while the settings screen is
                                    // open, so the result comes back to onActivityResult with this
                                    // code.
                                    startActivityForResult(intent, REQUEST_GET_UNKNOWN_APP_SOURCES);
                                }).setNegativeButton(negativeText, (dialog, which) -> {
                                    if (mOnCancelListener != null) {
                                        mOnCancelListener.onRequestInstallCancel();
                                    }
                                    destroy();
                                }).setOnCancelListener(dialog -> {
                                    if (mOnCancelListener != null) {
                                        mOnCancelListener.onRequestInstallCancel();
                                    }
                                    destroy();
                                }).create();
                        mDialog.setOwnerActivity(requireActivity());
                    }
                    // The same dialog instance is shown on each refusal.
                    mDialog.show();
                }
            }
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            // State is saved only when a dialog exists and returns a non-null bundle.
            if (mDialog != null) {
                Bundle dialogState = mDialog.onSaveInstanceState();
                if (dialogState != null) {
                    outState.putBundle(SAVED_DIALOG_STATE_TAG, dialogState);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog is re-shown on start and only hidden on stop, so it survives the host
            // going to the background.
            if (mDialog != null) {
                mDialog.show();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (mDialog != null) {
                mDialog.hide();
            }
        }

        /**
         * A listener set here replaces any current one. Because onAttach only fills an empty slot,
         * it also wins over the activity.
         */
        public void setOnCancelListener(InstallCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
        }

        /**
         * This override and the next three call super first, then report the same lifecycle change
         * to FragmentTrackHelper.
         */
        @Override
        @NBSInstrumented
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
        }

        @Override
        @NBSInstrumented
        public void onPause() {
            super.onPause();
            FragmentTrackHelper.trackFragmentPause(this);
        }

        @Override
        @NBSInstrumented
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        }

        @Override
        @NBSInstrumented
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
        }
    }

    /**
     * Invoked when the user declines the dialog, or returns from settings still without install
     * permission.
     */
    public interface InstallCancelListener {
        /**
         * 当安装取消时回调
         */
        void onRequestInstallCancel();
    }
}
