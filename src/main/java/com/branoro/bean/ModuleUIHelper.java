/*
 * Static helpers that decide whether a tapped app-store module is opened, updated, downloaded or
 * refused, and that build the dialogs for each of these cases. A click enters through
 * handleModuleClick, handleShortcutModuleClick, handleShortcutModule or checkModule. The filter
 * methods first send three fixed identifiers, service-number modules (type 3) and type 2 modules
 * to their own launchers. Every other module goes to openModule, which starts the web container
 * through WebHelper, launches a foreign app, or asks ModuleBean to fetch it. The FH5QuickEnter
 * build flag switches between opening web modules directly and first checking for a local copy and
 * an available update.
 */
package com.branoro.bean;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.app.activity.ModuleDetailActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.AlgorithmUtils;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.utils.FileUtil;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.ProgressButton2;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.AESUtil;
import com.branoro.utils.MailUtil;
import com.branoro.web.WebAidlManger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.network.signal.ModuleHelper;
import app.network.signal.LocationTracker;

import java.util.List;

import org.json.JSONObject;

/**
 * Has only static members and constants and keeps no state of its own, so every call reads module
 * state afresh from ModuleInfo and ModuleBean.
 */
@NBSInstrumented
public class ModuleUIHelper {
    public static final boolean DEBUG = false;
    /**
     * Identifiers that filter(Context, String) matches exactly, to open built-in screens instead
     * of the generic web container.
     */
    public final static String MODULE_SCHEDULE = "com.branoro.mission.schedule";
    public final static String MODULE_MAIL = "com.branoro.mission.mail";
    public final static String MODULE_NEWS = "com.branoro.mideaNews";
    /**
     * Boolean extra key that the four-argument openModule puts on the web container intent,
     * carrying its autoAdd argument.
     */
    public final static String EXTRA_AUTO_ADD = "autoAdd";

    /**
     * Scans every launcher activity on the device and takes the first one whose package equals the
     * module's Android package. If none matches, it returns an ACTION_VIEW intent on the module's
     * download URL, so the caller opens the download page instead. It never returns null.
     */
    public static Intent getLaunchIntent(@NonNull Context ctx, @NonNull ModuleInfo moduleInfo) {
        final PackageManager pm = ctx.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK starts the foreign app in its own task rather than on top of this app's back
        // stack.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        String className = null;
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            // A null module package matches no entry, so the download intent is returned.
            if (resolveInfo.activityInfo.packageName.equals(moduleInfo.getAndroidPackage())) {
                className = resolveInfo.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(className)) {
            // If the download URL is null, Uri.parse throws, and callForeignApp's catch turns that
            // into the not-installed toast.
            Uri uri = Uri.parse(moduleInfo.getAppDownloadUrl());
            return new Intent(Intent.ACTION_VIEW, uri);
        } else {
            mainIntent.setComponent(new ComponentName(moduleInfo.getAndroidPackage(), className));
            return mainIntent;
        }
    }

    public static boolean isSpecialPackage(String androidPackage) {
        return TextUtils.equals(androidPackage, "com.tcl.cloud.client") ||
                TextUtils.equals(androidPackage, "com.branoro.mission.test");
    }

    /**
     * Asks for confirmation first, and only the OK button resolves and starts the app. Any
     * exception while resolving, building the credential payload or starting the activity ends in
     * a toast about the missing associated app, for example when nothing handles the download URL.
     */
    public static void callForeignApp(@NonNull FragmentActivity activity, @NonNull ModuleInfo moduleInfo) {
        DialogInterface.OnClickListener listener = (d, w) -> {
            try {
                Intent launchIntent = getLaunchIntent(activity, moduleInfo);
                //特殊处理 user、pwd 字段
                if (isSpecialPackage(moduleInfo.getAndroidPackage())) {
                    //特殊加密处理密码字段
                    final JSONObject object = new JSONObject();
                    // The payload carries the current user id and the last login password,
                    // decrypted from its stored form by MdCipher.
                    object.put("user", MucSdk.uid());
                    object.put("pwd", AlgorithmUtils.MdCipher.decryptString(MucSdk.getInstance().lastPassword()));
                    // Credentials are attached only when the intent really targets the module's
                    // package. When the app is missing, the intent is the download view intent
                    // with no component, so a browser intent never receives them.
                    if (launchIntent != null && launchIntent.getComponent() != null
                            && TextUtils.equals(launchIntent.getComponent().getPackageName(), moduleInfo.getAndroidPackage())
                            && !TextUtils.isEmpty(object.toString())) {
                        // The JSON text is encrypted with AESUtil and passed under the drarezoData
                        // extra.
                        String key = AESUtil.encryptString(object.toString());
                        launchIntent.putExtra("drarezoData", key);
                    }
                }
                // For a missing app this opens the download page rather than the app.
                activity.startActivity(launchIntent);
            } catch (Exception e) {
                ToastUtils.showShort(activity, R.string.mc_no_install_associate_app);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.p_app_download_foreign_app)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Gate run before a module page is shown; it returns true only when the caller may go on and
     * show the module. A deprecated module gets a non-cancelable notice. A module that is not
     * hidden, needs adding to favorites and runs outside quick-enter builds gets a prompt that
     * leads to its detail page. Otherwise filter decides.
     */
    public static boolean checkModule(@NonNull FragmentActivity activity, @NonNull ModuleInfo moduleInfo, boolean finishOnFail) {
        if (moduleInfo.isDeprecated()) {
            McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                    .setTitle(R.string.warmprompt)
                    .setMessage(R.string.module_is_ban)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (finishOnFail) {
                            activity.finish();
                        }
                    }).create());
            // Non-cancelable, so the user must press a button, which is where finishOnFail takes
            // effect; a back press cannot dismiss the dialog and leave it undecided.
            dialogFragment.setCancelable(false);
            dialogFragment.show(activity.getSupportFragmentManager());
            return false;
        }
        if (!moduleInfo.isHidden() && needAddFavorite(moduleInfo) && !BuildConfigHelper.fH5QuickEnter()) {
            McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_add_tips)
                    .setPositiveButton(R.string.module_goto_add, (dialog, which) -> {
                        // The detail page is started before the host finishes, while the activity
                        // context is still live.
                        ModuleDetailActivity.start(activity, moduleInfo);
                        dialog.dismiss();
                        if (finishOnFail) {
                            activity.finish();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                        if (finishOnFail) {
                            activity.finish();
                        }
                    }).create());
            dialogFragment.setCancelable(false);
            dialogFragment.show(activity.getSupportFragmentManager());
            return false;
        } else {
            // false means filter already launched another screen, so the host has nothing to show
            // and is closed even when finishOnFail is false.
            boolean filter = filter(activity, moduleInfo);
            if (!filter) {
                activity.finish();
            }
            return filter;
        }
    }

    /**
     * Returns false after opening the built-in screen for one of the three identifiers, and true
     * for every other identifier. A null identifier also gives true, because TextUtils.equals
     * compares null without throwing.
     */
    public static boolean filter(@NonNull Context context, @NonNull String androidPackage) {
        if (TextUtils.equals(androidPackage, MODULE_SCHEDULE)) {
            openSchedule(context);
            return false;
        } else if (TextUtils.equals(androidPackage, MODULE_MAIL)) {
            openMail(context);
            return false;
        } else if (TextUtils.equals(androidPackage, MODULE_NEWS)) {
            openNews(context);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Chains the identifier check with the module type: type 3 opens the service chat and type 2
     * goes to openModule. A true result means the caller must open the module itself, which here
     * covers types 0, 1 and any other type.
     */
    public static boolean filter(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        if (!filter(activity, info.getIdentifier())) {
            return false;
        }
        // 服务号模块
        if (info.getModType() == 3) {
            openServiceNoModule(activity, info);
            return false;
        }
        if (info.getModType() == 2) {
            openModule(activity, info);
            return false;
        }

        return true;
    }

    public static void handleModuleClick(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        // Plain clicks open without asking the web container for an update check; search results
        // pass true instead.
        handleModuleClick(activity, info, false);
    }

    public static void handleSearchAppResultClick(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        handleModuleClick(activity, info, true);
    }

    public static void handleShortcutModule(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        // directUpdate returns true, so directlyOpen is false and the second branch runs: the
        // module opens with an update check and the shortcut host finishes. The update dialog is
        // reached only if directUpdate returns false.
        final boolean directlyOpen = !directUpdate(activity) && !info.isUpdatable();
        if (directlyOpen && ModuleBean.getInstance(activity).isExits(info)) {
            openModule(activity, info, true);
            activity.finish();
        } else if (directUpdate(activity)) {
            openModule(activity, info, true);
            activity.finish();
        } else {
            showUpdateDialog(activity, info);
        }
    }

    /**
     * 处理快捷模块点击
     */
    public static void handleShortcutModuleClick(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        // Quick-enter builds treat a shortcut like an ordinary click.
        if (BuildConfigHelper.fH5QuickEnter()) {
            handleModuleClick(activity, info);
            return;
        }
        // A module with no local copy, or one that needs an upgrade, goes to its detail page. Only
        // a present, current module that passes filter opens here: types 0 and 1 in the web
        // container, type 2 as a foreign app, and anything else shows an unknown-module toast.
        if (!ModuleBean.getInstance(activity).isExits(info) || info.isUpgrade()) {
            ModuleDetailActivity.start(activity, info);
            return;
        } else {
            if (filter(activity, info)) {
                if (info.getModType() == 0 || info.getModType() == 1) {
                    WebHelper.intent(activity)
                            .identifier(info.getIdentifier())
                            .from(From.MAIN)
                            .userAgent(UserAgentType.AppStore)
                            .start();
                } else if (info.getModType() == 2) {
                    callForeignApp(activity, info);
                } else {
                    ToastUtils.showShort(activity, R.string.unknown_module);
                }
            }
        }
    }

    /**
     * True for state 0, 1 or 4, or whenever ModuleBean has no local copy of the module. Any other
     * state with a local copy counts as present.
     */
    public static boolean needDownload(@NonNull Context context, @NonNull ModuleInfo moduleInfo) {
        return (moduleInfo.getState() == 0)
                || (moduleInfo.getState() == 4)
                || (moduleInfo.getState() == 1)
                || (!ModuleBean.getInstance(context).isExits(moduleInfo));
    }

    public static boolean needUpdate(@NonNull Context context, @NonNull ModuleInfo moduleInfo) {
        // Example: state 3, updatable and a local copy present gives true. The same module without
        // a local copy gives false, because needDownload takes precedence.
        return (!needDownload(context, moduleInfo) && moduleInfo.isUpdatable() && (moduleInfo.getState() == 3));
    }

    public static void openMail(@NonNull Context context) {
        // Mail needs loaded user info; without it only an error toast appears.
        if (MucSdk.curUserInfo() != null)
            MailUtil.openMail(context);
        else
            ToastUtils.showShort(context, R.string.mc_get_user_info_error);
    }

    public static void openMideaChat(@NonNull Context context) {
        // Opens a fixed identifier the same way web modules are opened, with the app-store user
        // agent.
        WebHelper.intent(context)
                .identifier("com.branoro.msd.mideaChat")
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .start();
    }

    public static void openModule(@NonNull FragmentActivity activity, @NonNull ModuleInfo moduleInfo) {
        // No update check and no auto-add.
        openModule(activity, moduleInfo, false, false);
    }

    public static void openNews(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // The news screen is addressed by class name inside this app's own package, so it
            // resolves only if that activity is built into the app. Otherwise startActivity throws
            // and the catch shows the module-not-exist toast.
            intent.setComponent(new ComponentName(context.getPackageName(), "com.branoro.news.activity.NewsMainActivity"));
            // Starting an activity from a non-activity context, such as the application context,
            // requires NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(context, R.string.module_not_exist);
        }
    }

    public static void openSchedule(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // Schedule is started through an implicit action built from the app package name. The
            // default category is added because implicit activity starts require it.
            intent.setAction(URL.APP_PACKAGE_NAME + ".ScheduleActivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(context, R.string.module_not_exist);
        }
    }

    /**
     * Returns true for a module that is not a favorite. For a favorite it asks the module
     * interface reached through WebAidlManger whether a local copy exists, and returns true if
     * none does. If that call throws, the result stays false, so the favorite counts as already
     * added.
     */
    public static boolean needAddFavorite(ModuleInfo moduleInfo) {
        boolean needAdd = !moduleInfo.isFavorite();
        if (needAdd) {
            return true;
        }
        try {
            needAdd = !WebAidlManger.getInterface().getIModule().isExits(moduleInfo);
            return needAdd;
        } catch (Exception e) {
        }
        return needAdd;
    }

    /**
     * The module's foreign URL holds JSON. For example, {"type":"ServiceNO","number":"12"} opens
     * the service chat with sid 12. Other types are ignored. Invalid JSON or a non-numeric number
     * is caught and only logged, so nothing opens.
     */
    public static void openServiceNoModule(FragmentActivity activity, ModuleInfo moduleInfo) {
        try {
            final String foreignUrl = moduleInfo.getForeignUrl();
            final JSONObject json = new JSONObject(foreignUrl);
            final String type = json.optString("type");
            switch (type) {
                case "ServiceNO":
                    final String number = json.optString("number");
                    startServiceChat(activity, Integer.parseInt(number));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The custom layout's OK button only dismisses the dialog.
     */
    public static void showAppStoreTipsDialog(@NonNull FragmentActivity activity) {
        View v = LayoutInflater.from(activity).inflate(R.layout.view_app_tips_dialog, null);
        Button okBtn = v.findViewById(R.id.ok_btn);
        final McDialogFragment d = McDialogFragment.newInstance(new AlertDialog.Builder(activity, R.style.AppUpdateDialog)
                .setView(v).create());
        okBtn.setOnClickListener(v1 -> d.dismiss());
        d.show(activity.getSupportFragmentManager());
    }

    /**
     * Removes the favorite itself on confirm; the overload that takes a DeleteCallback leaves the
     * removal to the caller.
     */
    @Deprecated
    public static void showDeleteConfirmDialog(@NonNull FragmentActivity activity, ModuleInfo moduleInfo) {
        final McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModuleBean.getInstance(activity).removeFavorite(moduleInfo);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create());
        dialogFragment.show(activity.getSupportFragmentManager());
    }

    /**
     * Update dialog for the click path; it never finishes the host activity. In quick-enter builds
     * OK opens the module with an update check, otherwise it starts the ModuleBean update. The
     * secondary button reads cancel for a missing or upgradeable module and enter for a present
     * one, which it then opens as is.
     */
    public static void showRocketUpdateDialog(@NonNull FragmentActivity activity, @NonNull ModuleInfo moduleInfo) {
        View v = LayoutInflater.from(activity).inflate(R.layout.view_app_update_dialog, null);
        Button okBtn = v.findViewById(R.id.ok_btn);
        Button cancelBtn = v.findViewById(R.id.cancel_btn);
        View closeBtn = v.findViewById(R.id.close_btn);
        TextView appSize = v.findViewById(R.id.app_size);
        TextView version = v.findViewById(R.id.version);
        TextView releaseNote = v.findViewById(R.id.content);
        final TextView title = v.findViewById(R.id.title);
        final McDialogFragment d = McDialogFragment.newInstance(new AlertDialog.Builder(activity, R.style.AppUpdateDialog)
                .setView(v).create());
        title.setText(activity.getString(R.string.app_update_title_format, moduleInfo.getName()));
        version.setText(activity.getString(R.string.app_new_version_format, moduleInfo.getVersion()));
        // getSize is multiplied by 1024 before formatting; for example, a size of 2048 becomes
        // 2,097,152 passed to formatFileSize.
        appSize.setText(activity.getString(R.string.app_size_format, FileUtil.formatFileSize(moduleInfo.getSize() * 1024)));
        releaseNote.setText(moduleInfo.getReleaseNote());
        // Release notes can be longer than the dialog, so the text view scrolls.
        releaseNote.setMovementMethod(ScrollingMovementMethod.getInstance());
        okBtn.setOnClickListener(v1 -> {
            if (BuildConfigHelper.fH5QuickEnter()) {
                openModule(activity, moduleInfo, true, false);
            } else {
                ModuleBean.getInstance(activity).update(moduleInfo);
            }
            d.dismiss();
        });
        closeBtn.setOnClickListener(v1 -> {
            d.dismiss();
        });
        // 未安装或需要更新
        if (!ModuleBean.getInstance(activity).isExits(moduleInfo) || moduleInfo.isUpgrade()) {
            cancelBtn.setText(R.string.app_update_dialog_cancel);
            cancelBtn.setOnClickListener(v1 -> {
                d.dismiss();
            });
        } else {
            cancelBtn.setText(R.string.app_update_dialog_enter);
            cancelBtn.setOnClickListener(v1 -> {
                openModule(activity, moduleInfo);
                d.dismiss();
            });
        }

        d.show(activity.getSupportFragmentManager());
    }

    /**
     * Same layout as showRocketUpdateDialog but for the shortcut path. Every button finishes the
     * host activity after acting, and OK always opens the module with an update check instead of
     * calling ModuleBean directly.
     */
    public static void showUpdateDialog(@NonNull FragmentActivity activity, @NonNull ModuleInfo moduleInfo) {
        View v = LayoutInflater.from(activity).inflate(R.layout.view_app_update_dialog, null);
        Button okBtn = v.findViewById(R.id.ok_btn);
        Button cancelBtn = v.findViewById(R.id.cancel_btn);
        View closeBtn = v.findViewById(R.id.close_btn);
        TextView appSize = v.findViewById(R.id.app_size);
        TextView version = v.findViewById(R.id.version);
        TextView releaseNote = v.findViewById(R.id.content);
        final TextView title = v.findViewById(R.id.title);
        final McDialogFragment d = McDialogFragment.newInstance(new AlertDialog.Builder(activity, R.style.AppUpdateDialog)
                .setView(v).create());
        title.setText(activity.getString(R.string.app_update_title_format, moduleInfo.getName()));
        version.setText(activity.getString(R.string.app_new_version_format, moduleInfo.getVersion()));
        appSize.setText(activity.getString(R.string.app_size_format, FileUtil.formatFileSize(moduleInfo.getSize() * 1024)));
        releaseNote.setText(moduleInfo.getReleaseNote());
        releaseNote.setMovementMethod(ScrollingMovementMethod.getInstance());
        okBtn.setOnClickListener(v1 -> {
            openModule(activity, moduleInfo, true);
            d.dismiss();
            activity.finish();
        });
        closeBtn.setOnClickListener(v1 -> {
            d.dismiss();
            activity.finish();
        });
        // 未安装或需要更新
        if (!ModuleBean.getInstance(activity).isExits(moduleInfo) || moduleInfo.isUpgrade()) {
            cancelBtn.setText(R.string.app_update_dialog_cancel);
            cancelBtn.setOnClickListener(v1 -> {
                d.dismiss();
                activity.finish();
            });
        } else {
            cancelBtn.setText(R.string.app_update_dialog_enter);
            cancelBtn.setOnClickListener(v1 -> {
                d.dismiss();
                // Enter passes updateCheck false, so the present version is opened without
                // requesting an update check.
                openModule(activity, moduleInfo, false);
                activity.finish();
            });
        }

        d.show(activity.getSupportFragmentManager());
    }

    public static void startServiceChat(FragmentActivity activity, Integer sid) {
        // The service id travels under the sid extra.
        final Intent i = new Intent(activity, ServiceChatActivity.class);
        i.putExtra("sid", sid);
        activity.startActivity(i);
    }

    /**
     * Checks in priority order. States 6, 5 and 2 come first. Then a non-favorite shows add, and a
     * module for which needUpdate holds shows update. State 3 shows open when a local copy exists
     * or the widget type is 1, and download otherwise. Any remaining state shows open only for
     * widget type 1.
     */
    public static void updateProgressButton(ModuleInfo moduleInfo, ProgressButton2 progressBtn) {
        if (moduleInfo.getState() == 6) {
            progressBtn.setProgress(0);
            progressBtn.setCurrentText(R.string.waiting);
        } else if (moduleInfo.getState() == 5) {
            progressBtn.setCurrentText(R.string.downloading);
            // When set, the tag must be an Integer, and it is used as the progress value; a null
            // tag shows 0.
            progressBtn.setProgress(moduleInfo.getTag() != null ? ((int) moduleInfo.getTag()) : 0);
        } else if (moduleInfo.getState() == 2) {
            // The install phase shows a nearly full bar.
            progressBtn.setProgress(99);
            progressBtn.setCurrentText(R.string.install_app);
        } else if (!moduleInfo.isFavorite()) {
            progressBtn.setState(0);
            progressBtn.setCurrentText(R.string.add_app);
        } else if (needUpdate(progressBtn.getContext(), moduleInfo)) {
            progressBtn.setState(0);
            progressBtn.setCurrentText(R.string.to_update);
        } else if (moduleInfo.getState() == 3) {
            if (ModuleBean.getInstance(progressBtn.getContext()).isExits(moduleInfo) || moduleInfo.getWidgetType() == 1) {
                progressBtn.setState(3);
                progressBtn.setCurrentText(R.string.open_app);
            } else {
                progressBtn.setState(0);
                progressBtn.setCurrentText(R.string.download);
            }
        } else {
            if (moduleInfo.getWidgetType() == 1) {
                progressBtn.setState(3);
                progressBtn.setCurrentText(R.string.open_app);
            } else {
                progressBtn.setState(0);
                progressBtn.setCurrentText(R.string.download);
            }
        }
    }

    /**
     * Returns true for every context, so callers that branch on it skip the confirmation dialogs.
     */
    public static boolean directUpdate(Context context) {
        return true;
    }

    /**
     * Main click entry. When the chooser is enabled, the picked choice decides everything and the
     * rest of the method is skipped. A busy module only shows a toast. Otherwise filter handles
     * special modules, and the build flag picks either direct opening or a check of presence and
     * updatability.
     */
    public static void handleModuleClick(@NonNull FragmentActivity activity, @NonNull ModuleInfo info, boolean updateCheck) {
        if (ModuleHelper.isChooserEnabled()) {
            ModuleHelper.showChooser(activity, info, true, (d, w) -> {
                Pair<String, String>[] pairs = ModuleHelper.getChoices(info);
                // w is the index of the picked item, so getChoices must return choices in the same
                // order the chooser lists them. The first value sets the LocationTracker
                // environment and the second is opened as the identifier.
                String moduleId = pairs[w].second;
                String type = pairs[w].first;
                LocationTracker.Companion.setEnvironment(type);
                WebHelper.intent(activity)
                        .identifier(moduleId)
                        .from(From.MAIN)
                        .start();
            });
            return;
        }
        if (info.isBusy()) {
            ToastUtils.showShort(activity, R.string.app_installing);
            return;
        }
        if (filter(activity, info)) {
            if (BuildConfigHelper.fH5QuickEnter()) {
                // directUpdate is true, so directlyOpen is false and every module that passes
                // filter opens through openModule with an update check.
                final boolean directlyOpen = !directUpdate(activity) && !info.isUpdatable();
                if (directlyOpen && ModuleBean.getInstance(activity).isExits(info)) {
                    openModule(activity, info, true, updateCheck);
                } else if (directUpdate(activity)) {
                    openModule(activity, info, true, updateCheck);
                } else {
                    showRocketUpdateDialog(activity, info);
                }
            } else {
                // A missing module is fetched through ModuleBean.update rather than opened. A
                // present, updatable module gets the update dialog, and any other opens directly.
                if (!ModuleBean.getInstance(activity).isExits(info)) {
                    ModuleBean.getInstance(activity).update(info);
                } else if (info.isUpdatable()) {  //已安装且可更新，弹出更新对话框
                    directUpdate(activity);
                    showRocketUpdateDialog(activity, info);
                } else {
                    openModule(activity, info, updateCheck);
                }
            }
        }
    }

    public static void openModule(@NonNull FragmentActivity activity, @NonNull ModuleInfo info, boolean updateCheck) {
        ModuleUIHelper.openModule(activity, info, false, updateCheck);
    }

    /**
     * Quick-enter builds send web modules (types 0 and 1) straight to the web container with no
     * local-copy check, carrying updateCheck and autoAdd. Otherwise a present module opens by its
     * type. A missing module is fetched by ModuleBean.update, after a confirmation dialog only
     * when directUpdate is false.
     */
    public static void openModule(@NonNull FragmentActivity activity, @NonNull ModuleInfo info, boolean updateCheck, boolean autoAdd) {
        // H5的类型走H5中转站
        if (BuildConfigHelper.fH5QuickEnter() && (info.getModType() == 0
                || info.getModType() == 1)) {
            Intent intent = WebHelper.intent(activity)
                    .identifier(info.getIdentifier())
                    .from(From.MAIN)
                    .userAgent(UserAgentType.AppStore)
                    .updateCheck(updateCheck)
                    .get();
            // The intent is built with get() so the autoAdd extra can be added before a
            // WebHelper.Builder starts it.
            intent.putExtra(EXTRA_AUTO_ADD, autoAdd);
            new WebHelper.Builder(activity, intent).start();
            return;
        }
        if (ModuleBean.getInstance(activity).isExits(info)) {
            if (info.getModType() == 0 || info.getModType() == 1) {
                WebHelper.intent(activity)
                        .identifier(info.getIdentifier())
                        .from(From.MAIN)
                        .userAgent(UserAgentType.AppStore)
                        .start();
            } else if (info.getModType() == 2) {
                callForeignApp(activity, info);
            } else {
                ToastUtils.showShort(activity, R.string.unknown_module);
            }
        } else {
            if (!directUpdate(activity)) {
                McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.module_not_exits_tips)
                        .setPositiveButton(R.string.download, (dialog, which) -> ModuleBean.getInstance(activity).update(info))
                        .setNegativeButton(android.R.string.cancel, null).create());
                dialogFragment.show(activity.getSupportFragmentManager());
            } else {
                ModuleBean.getInstance(activity).update(info);
            }
        }
    }

    /**
     * Hands the module chosen for deletion back to the caller, which performs the removal.
     */
    public interface DeleteCallback {
        void onResult(ModuleInfo info);
    }

    public static void showDeleteConfirmDialog(@NonNull FragmentActivity activity, ModuleInfo moduleInfo,DeleteCallback deleteCallback) {
        final McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the delete button reaches this point. Cancel does nothing, and a
                        // null callback makes delete a no-op too.
                        if (deleteCallback != null) {
                            deleteCallback.onResult(moduleInfo);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create());
        dialogFragment.show(activity.getSupportFragmentManager());
    }
}
