/*
 * Builds the app's developer-mode tooling. isDeveloper compares the last signed-in uid against a
 * fixed whitelist, and createDeveloperModeDialog asks for confirmation before opening the
 * developer screen. buildDeveloperModeActions returns an ordered list of labelled actions whose
 * lambdas run only when one is picked; most of them capture the passed BaseActivity for dialogs,
 * permission requests and navigation. State shared between actions lives in static fields
 * (crazySendImg, FileSDK.v5Sender), in ConfigBean entries such as the wallet host that
 * createWalletHostView writes and getWalletHost reads back, and in one location listener used by
 * the start, stop and single-shot location actions. Both log actions talk to a remote log service,
 * and the upload also sends the JSON tag from buildUploadTag.
 */
package com.drarezo.dev;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarezo.base.BaseActivity;
import com.drarezo.dev.uikit.activity.ScanActivity;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.database.ImSQLiteOpenHelper;
import com.drarezo.imfile.FileSDK;
import com.drarezo.location.LocationManager;
import com.drarezo.location.LocationRequest;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.notification.V5NotificationHelper;
import com.drarezo.session.activity.MapActivity;
import com.drarezo.tinker.TinkerHotfixObject;
import com.branoro.utils.FileUtil;
import com.drarezo.util.PushUtil;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.UserAppAccess;
import org.apache.commons.io.IOUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.DeveloperModeAction;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.wrap.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import app.config.HostConfig;
import app.im.manager.AndroidManagerAccessor;
import app.buildconfig.LocationChangeListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 关于开发者模式的功能
 */
@NBSInstrumented
public class DeveloperBean {

    /**
     * Whitelist that isDeveloper matches against the last uid. It is a public, non-final, mutable
     * list, filled once in the static initializer below, so other code can add to it or replace it
     * at runtime.
     */
    public static List<String> DEVELOPER_USERS;

    /**
     * Key shared by the radio listener in createWalletHostView, which writes it, and
     * getWalletHost, which reads it. Renaming it loses any host saved under the old key.
     */
    public static final String WALLET_HOST_CONFIG_KEY = "midea_wallet_host";

    static {
        // Runs once when the class loads, before isDeveloper can be used. Matching is exact and
        // case-sensitive because List.contains relies on String.equals.
        DEVELOPER_USERS = new ArrayList<>();
        DEVELOPER_USERS.add("devuser01");
        DEVELOPER_USERS.add("devuser02");
        DEVELOPER_USERS.add("devuser03");
        DEVELOPER_USERS.add("devuser04");
    }
    /**
     * 是否进入开发者模式的提示框
     */
    public static AlertDialog createDeveloperModeDialog(final BaseActivity activity){
        // The dialog cannot be cancelled, so the user must pick a button. The isFinishing check
        // stops the developer screen from being started from an activity that is already closing.
        return new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("是否进入app开发者模式？")
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (!activity.isFinishing()) {
                        DevActivity.Companion.start(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .create();
    }

    public static void showSignatureDialog(Activity activity) {
        // Reads the signature once, when the dialog is built. The message and the copied text both
        // use this same value.
        String signature = AndroidManagerAccessor.getAndroidManager().getSignature();
        new AlertDialog.Builder(activity)
                .setMessage(activity.getPackageName() + " : " + signature)
                .setPositiveButton("复制", (dialog, which) -> {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // getSystemService can return null. In that case the copy button closes the
                    // dialog without copying and shows no toast.
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("Signature", signature));
                        ToastUtils.showShort(activity, signature + " 拷贝成功");
                    }
                })
                .create()
                .show();
    }

    /**
     * 切换钱包正式环境和预发环境的功能
     *
     * @deprecated 已经弃用
     */
    @Deprecated
    public static View createWalletHostView(Activity activity){
        // Host currently stored in config, used to pre-check the matching radio button. If it
        // equals neither entry in hosts, no button starts checked. TextUtils.equals also accepts a
        // null value.
        String walletHost = getWalletHost();
        final String[] hosts = new String[]{
                "https://wallet-uat.example/",
                "https://wallet.example/"
        };
        // Collects the generated view ids in the same order as hosts, so ids.get(0) pairs with
        // hosts[0] and ids.get(1) with hosts[1] in the listener below.
        List<Integer> ids = new ArrayList<>(2);
        RadioGroup group = new RadioGroup(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each button spans the full width and is as
        // tall as its text. The 15dp margins are converted to pixels for the current screen
        // density.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-1, -2);
        params.leftMargin = SizeUtils.dp2px(activity, 15);
        params.topMargin = SizeUtils.dp2px(activity, 15);
        params.rightMargin = SizeUtils.dp2px(activity, 15);
        for (int i = 0; i < hosts.length; i++) {
            String host = hosts[i];
            RadioButton btn = new RadioButton(activity);
            btn.setPadding(10, 0, 0, 0);
            btn.setText(host);
            btn.setTextColor(Color.BLACK);
            btn.setChecked(TextUtils.equals(walletHost, host));
            // View.generateViewId exists only from API 17, which is why the id assignment is
            // guarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int id = View.generateViewId();
                ids.add(id);
                btn.setId(id);
            }
            group.addView(btn, params);
        }
        // The chosen host is saved as soon as the checked button changes. Nothing waits for the
        // dialog's OK button, which only closes it.
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            if (checkedId == ids.get(0)){
                ConfigBean.getInstance().config(WALLET_HOST_CONFIG_KEY, hosts[0], true);
            }else if (checkedId == ids.get(1)){
                ConfigBean.getInstance().config(WALLET_HOST_CONFIG_KEY, hosts[1], true);
            }
        });
        return group;
    }

    public static void addDeveloperModeActions(final Activity activity, List<DeveloperModeAction> actions) {

    }

    @Optional
    public static void uploadCustomLog(){

    }
    /**
     * 获取开发者模式的事件列表
     */
    @SuppressLint("MissingPermission")
    public static List<DeveloperModeAction> buildDeveloperModeActions(final BaseActivity activity){
        // Actions are appended in a fixed order, and their lambdas run later. Any value read here
        // while the list is built, rather than inside a lambda, is a snapshot.
        List<DeveloperModeAction> actions = new ArrayList<>();
        //清空Glide缓存
        actions.add(new DeveloperModeAction("Glide clear", () -> new Thread(() -> {
            Glide.get(activity).clearMemory();
            Glide.get(activity).clearDiskCache();
            ToastUtils.showShort(CommonApplication.getApp(), "Glide clearMemory and clearDiskCache successfully!");
        }).start()));
        //切换文件协议
        String v5Api = FileSDK.v5Sender ? "5.0" : "4.0";
        actions.add(new DeveloperModeAction("当前使用文件:" + v5Api, () -> {
            // Flips a process-wide static flag. The change is not persisted, so it lasts until the
            // process restarts.
            FileSDK.v5Sender = !FileSDK.v5Sender;
            ToastUtils.showShort(CommonApplication.getApp(), "切换文件" + (FileSDK.v5Sender ? "5.0" : "4.0") + "成功!");
        }));
        //进入联系人分组界面
        actions.add(new DeveloperModeAction("联系人分组", () -> activity.startActivity(
                new Intent(activity.getPackageName() + ".ContactsDemoActivity")
        )));
        //切换wallet immHost的环境
        actions.add(new DeveloperModeAction("Wallet immHost", () -> {
            // Wraps createWalletHostView in a dialog that cannot be cancelled. The OK listener is
            // null because the radio group has already saved the selection.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(createWalletHostView(activity));
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
        }));
        //查询用户权限
        actions.add(new DeveloperModeAction("用户权限", () -> new AlertDialog.Builder(activity).setTitle("用户权限").setMessage(
                "协作圈权限:" + UserAppAccess.hasTeamZoneAccess() + "\n" +
                        "钱包权限:" + UserAppAccess.hasWalletAccess() + "\n" +
                        "同事圈权限:" + UserAppAccess.hasEmployeeZoneAccess() + "\n" +
                        "发送图片权限:" + UserAppAccess.hasImageAccess() + "\n" +
                        "保存图片到本地相册:" + UserAppAccess.hasImageSaveAccess() + "\n" +
                        "发送文件权限:" + UserAppAccess.hasFileAccess() + "\n" +
                        "发送文件大小:" + UserAppAccess.getFileLimit() + "\n" +
                        "选择部门或人员创建群聊:" + UserAppAccess.hasGroupWithDepartAccess() + "\n" +
                        "美信电话:" + UserAppAccess.hasMeixinPhoneAccess() + "\n" +
                        "邮箱:" + UserAppAccess.hasEmailAccess() + "\n" +
                        "创建群聊成员数量:" + UserAppAccess.getGroupLimit() + "\n" +
                        "红包:" + UserAppAccess.hasRedPackageAccess() + "\n" +
                        "关闭水印开关:" + UserAppAccess.hasImageWaterMark() + "\n" +
                        "创建群聊权限:" + UserAppAccess.hasGroupAccess() + "\n" +
                        "群发助手权限" + UserAppAccess.hasGROUP_ASSIST() + "\n" +
                        "跨域建群权限" + UserAppAccess.getGroupCrossKeyList().toString()
        ).setPositiveButton("确认", null).show()));
        //进入自定义demo界面
        actions.add(new DeveloperModeAction("Muc实例", () -> activity.startActivity(
                new Intent(activity.getPackageName() + ".MucDemoActivity")
        )));
        //进入IM的demo界面
        actions.add(new DeveloperModeAction("IM实例", () -> {
            // Below Android M this action does nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // createRelative only prepends the package when the class name starts with a dot.
                // Here the class name is fully qualified, so it is used as given.
                ComponentName componentName = ComponentName.createRelative(activity.getPackageName(), "com.drarezo.dev.uikit.activity.IMDemoActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                activity.startActivity(intent);
            }
        }));
        //app的版本号
        actions.add(new DeveloperModeAction("应用版本", () -> ToastUtils.showShort(
                CommonApplication.getApp(), String.format(Locale.CHINA, "Version: %s, build: %d", URL.APP_VERSION, URL.APP_BUILD)
        )));
        //copy华为的token
        actions.add(new DeveloperModeAction("华为Token", () -> {
            // Copies the push token taken from PushUtil. The token is fetched a second time for
            // the toast text.
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(PushUtil.getHuaWeiToken(ConnectApplication.getInstance()));
            ToastUtils.showShort(CommonApplication.getApp(), PushUtil.getHuaWeiToken(ConnectApplication.getInstance()) + " 拷贝成功");
        }));
        //打开webview
        actions.add(new DeveloperModeAction("Open webview", () -> {
            // Reuses a password dialog layout. The hint and TYPE_CLASS_TEXT turn its
            // input_password field into a visible URL field.
            View textview = LayoutInflater.from(activity).inflate(R.layout.view_plugin_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Open webview");
            builder.setView(textview);
            builder.setCancelable(false);
            EditText et = textview.findViewById(R.id.input_password);
            et.setHint("Please input your url");
            et.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setNegativeButton(R.string.cancel, null);
            // The URL is read when OK is pressed and passed on unvalidated, so an empty field is
            // forwarded as an empty URL.
            builder.setPositiveButton(R.string.ok, (dialog, which) -> WebHelper.intent(activity)
                    .from(From.WEB_NO_TITLE)
                    .url(et.getText().toString())
                    .start());
            builder.create().show();
        }));

        //从服务器恢复IM数据库，原数据库按时间备份
        actions.add(new DeveloperModeAction("restore last", () -> {
            // OkHttp calls enqueued callbacks on its dispatcher threads, not the main thread. Only
            // a 200 response does anything; any other status is ignored without a message.
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtils.showShort(CommonApplication.getApp(), e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200){
                        // Path of the live IM database, found by asking ImSQLiteOpenHelper for its
                        // name.
                        File old = CommonApplication.getApp().getDatabasePath(ImSQLiteOpenHelper.getInstance().getDatabaseName());
                        File download = new File(old.getAbsolutePath() + "_download");
                        // The backup file gets the live path plus a timestamp suffix in the
                        // pattern MMdd_HH_mm_ss, so repeated restores keep separate backups.
                        File bak = new File(old.getAbsolutePath() + "_" + new SimpleDateFormat("MMdd_HH_mm_ss", Locale.CHINA).format(new Date()));
                        if (!download.exists()){
                            download.createNewFile();
                        }
                        // The download is written in full before the live database is touched, so
                        // a failed transfer leaves the original in place.
                        FileOutputStream fos = new FileOutputStream(download);
                        IOUtils.copy(response.body().byteStream(), fos);
                        // The IM client is disconnected before the swap so the database is not in
                        // use while its file moves. The live file becomes the backup first, then
                        // the download takes its path.
                        MIMClient.disconnect();
                        FileUtil.moveFile(old.getAbsolutePath(), bak.getAbsolutePath());
                        FileUtil.moveFile(download.getAbsolutePath(), old.getAbsolutePath());
                        ToastUtils.showShort(CommonApplication.getApp(), "restore finish!");
                    }
                }
            };
            // The server is asked for the current IM user's last database by username.
            String url = "https://dev.example/packService/log/lastIMLog?username=" + MIMClient.getUsername();
           // builderInit builds an instrumented client from a default builder, so this request
           // uses OkHttp's default timeouts.
           NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder())
                    .newCall(new Request.Builder().url(url).build())
                    .enqueue(callback);
        }));
        //查看用户信息
        actions.add(new DeveloperModeAction("用户信息", () -> {
            // Serializes the current user info with a lenient Gson. The same JSON string is shown
            // in the dialog and copied when the user confirms.
            String uid = new GsonBuilder()
                    .setLenient()
                    .create()
                    .toJson(MucSdk.curUserInfo());
            new AlertDialog.Builder(activity)
                    .setTitle("用户信息")
                    .setMessage(uid)
                    .setPositiveButton("确认", (dialog, which) -> {
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(uid);
                        ToastUtils.showShort(CommonApplication.getApp(), "用户信息拷贝成功");
                    })
                    .show();
        }));
        //上传自定义日志
        actions.add(new DeveloperModeAction("Upload custom log", DeveloperBean::uploadCustomLog));
        //查看Tinker的版本
        actions.add(new DeveloperModeAction("TinkerId", () -> {
            // The toast from showTinkerResultToast appears first. The dialog then shows the
            // TINKER_ID value read from the application's manifest meta-data.
            showTinkerResultToast();
            try {
                Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                String value = metaData.getString("TINKER_ID");
                new AlertDialog.Builder(activity)
                        .setTitle("TinkerId")
                        .setMessage(value)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } catch (PackageManager.NameNotFoundException e) {
                // A NameNotFoundException is only printed, and no dialog appears.
                e.printStackTrace();
            }
        }));
        //切换疯狂发送图片模式
        actions.add(new DeveloperModeAction("crazy send img", () -> new Thread(() -> {
                    // Toggles the static crazySendImg flag from a new thread. The toast reports
                    // the state after the toggle.
                    crazySendImg = !crazySendImg;
                    ToastUtils.showShort(CommonApplication.getApp(), "crazy send img mode:" + (crazySendImg ? "on" : "off"));
                }
        ).start()));
        //上传本地日志
        actions.add(new DeveloperModeAction("Upload local xlog", () -> Observable.fromCallable(() -> {
                    File xlogFolder = new File(MLog.getLogFolderPath(activity));
                    // The app name comes from a string resource named "connect", looked up by name
                    // in the running package. If it is missing, getIdentifier returns 0 and
                    // getString throws Resources.NotFoundException.
                    String appName = activity.getString(activity.getResources().getIdentifier("connect",
                            "string", activity.getPackageName()));
                    // The archive name is appName_uid_MM_dd_HH_mm_ss, with no extension. It is
                    // written into the app's cache directory.
                    String name = appName + "_" + MucSdk.uid() + "_" + new SimpleDateFormat("MM_dd_HH_mm_ss").format(new Date());
                    File zip = new File(activity.getCacheDir(), name);
                    ZipUtils.zipFile(xlogFolder, zip);
                    return zip;
                }).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> activity.showLoading(false))
                .map(writeCacheLog -> {
                    // Starts from the shared client factory and sets 60-second read, write and
                    // connect timeouts for the upload.
                    OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder()
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .connectTimeout(60, TimeUnit.SECONDS);
                    OkHttpClient okHttpClient;
                    if (builder instanceof OkHttpClient.Builder) {
                        okHttpClient = NBSOkHttp3Instrumentation.builderInit(builder);
                    } else {
                        okHttpClient = builder.build();
                    }
                    // The zip is sent with content type image/png.
                    MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
                    final RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, writeCacheLog);

                    // A multipart form with two parts: "uploadfile" carries the zip under its file
                    // name, and "tag" carries the JSON from buildUploadTag.
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("uploadfile", writeCacheLog.getName(), fileBody)
                            .addFormDataPart("tag", buildUploadTag())
                            .build();

                    Request request = new Request.Builder()
                            .post(requestBody)
                            .url("https://dev.example/packService/log/uploadLog")
                            .build();
                    Call call = okHttpClient.newCall(request);
                    // execute is synchronous, which is acceptable on the io thread. An IOException
                    // travels down the chain as an error: doOnError shows its message, and the
                    // error consumer logs it.
                    return call.execute();
                }).doOnTerminate(activity::hideTipsDialog)
                .doOnError(throwable -> ToastUtils.showShort(CommonApplication.getApp(), throwable.getMessage()))
                .subscribe(response -> {
                    // isSuccessful means an HTTP status from 200 to 299. Any other status shows
                    // the response's reason message.
                    if (response.isSuccessful()) {
                        ToastUtils.showShort(CommonApplication.getApp(), "success!");
                    } else {
                        ToastUtils.showShort(CommonApplication.getApp(), response.message());
                    }
                }, throwable -> MLog.e(throwable))));
        //进入测试数据页
        actions.add(new DeveloperModeAction("Test data erase", () -> activity.startActivity(
                new Intent(activity.getPackageName() + ".TestDataEraseActivity")
        )));
        //清除引导缓存
        actions.add(new DeveloperModeAction("Clear guide cache", () -> {
            // Writes false to four guide keys. Other cached state is left as it is.
            ConfigBean.getInstance().config("show_first_app_guide", false, true);
            ConfigBean.getInstance().config("show_first_message_guide", false, true);
            ConfigBean.getInstance().config("show_first_chat_guide", false, true);
            ConfigBean.getInstance().config("show_first_search_guide", false, true);
        }));
        //查看签名串
        actions.add(new DeveloperModeAction("签名串", () -> showSignatureDialog(activity)));
        actions.add(new DeveloperModeAction("悬钉", () -> WebHelper.intent(activity)
                .url("http://www.baidu.com")
                .from(From.WEB)
                .start()));
        //底座测试
        actions.add(new DeveloperModeAction("底座测试", () -> WebHelper.intent(activity)
                .url("http://dev.example/app/demo/index.html")
                .from(From.WEB)
                .start()));
        //写入本地手机数据
        actions.add(new DeveloperModeAction("写入本地手机", () -> {
            // The form is built in code: a vertical layout with a single-line account field and a
            // single-line numeric phone field.
            LinearLayout layout = new LinearLayout(activity);
            EditText mipEditText = new EditText(activity);
            mipEditText.setHint("MIP账号");
            mipEditText.setSingleLine();
            EditText phoneEditText = new EditText(activity);
            phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            phoneEditText.setSingleLine();
            phoneEditText.setHint("手机号码");
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(mipEditText);
            layout.addView(phoneEditText);
            new AlertDialog.Builder(activity)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Both fields must be non-empty. Otherwise OK simply closes the dialog and
                        // does nothing else.
                        if (mipEditText.getText().length() > 0 && phoneEditText.getText().length() > 0){
                            // Fetches the organization user for the typed account on the io
                            // scheduler. bindToLifecycle ties the request to the activity's
                            // lifecycle, and the loading view appears once it is subscribed.
                            Organization.getInstance(activity).getUser(OrgRequestHeaderBuilder.max(), mipEditText.getText().toString(), MucSdk.appKey())
                                    .subscribeOn(Schedulers.io())
                                    .doOnSubscribe(disposable ->  activity.showLoading())
                                    .compose(activity.bindToLifecycle())
                                    .subscribe(new OrgObserver<OrganizationUser>(activity){
                                        @Override
                                        public void onSuccess(OrganizationUser user) throws Exception {
                                            // Replaces the fetched user's mobile number with the
                                            // typed one and saves it through the user DAO as an
                                            // update or insert.
                                            user.setMobile(phoneEditText.getText().toString());
                                            OrgDaoFactory.getUserDao(activity).updateOrInsertUser(user);
                                            activity.showTips(2, "写入成功");
                                        }

                                        @Override
                                        public void onFailed(Throwable throwable) {
                                            // On failure the error is only logged and the loading
                                            // view is hidden; the user sees no message.
                                            MLog.e(throwable);
                                            activity.hideTipsDialog();
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }));
        //进入扫描页
        actions.add(new DeveloperModeAction("扫一扫调试", () -> new RxPermissions(activity)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(permission -> {
                    // requestEach emits one result per permission. The scan screen opens only when
                    // the camera permission is granted; a denial does nothing.
                    if (permission.granted){
                        activity.startActivity(new Intent(activity, ScanActivity.class));
                    }
                })));
        // A single listener instance shared by the start, stop and single-shot actions. Because it
        // is the same object, removeUpdates in the stop action can remove what the start action
        // registered.
        LocationChangeListener locationChangeListener = location -> MLog.d("Longitude:" + location.getLongitude() + ",Latitude:" + location.getLatitude());

        // The activity is bound to the location manager as soon as the list is built, not when a
        // location action runs.
        LocationManager.Companion.getInstance().bind(activity);

        // request combines both permissions into one boolean, which is true only if both are
        // granted.
        actions.add(new DeveloperModeAction("开始定位", () -> new RxPermissions(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe((granted) -> {
                    if (granted){
                        // Starts continuous updates with default options. Each fix is logged by
                        // the shared listener.
                        LocationManager.Companion.getInstance().requestLocationUpdates(new LocationRequest.Options.Builder().build(), locationChangeListener);

                        String CHANNEL_ID = V5NotificationHelper.Companion.getOtherChannelId(activity);
                        String CHANNEL_NAME = V5NotificationHelper.Companion.getOtherChannelName(activity);
                        V5NotificationHelper notificationHelper = V5NotificationHelper.Companion.getInstance(activity);
                        // Notification channels exist only from Android O, so the channel is
                        // created only there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationHelper.createNotificationChannel(CHANNEL_ID,CHANNEL_NAME);
                        }
                        // Switches location into background mode with a notification built on the
                        // other channel. The same integer is passed both to
                        // enableBackgroundLocation and to the notification builder.
                        LocationManager.Companion.getInstance().enableBackgroundLocation(993194054, notificationHelper.createDefaultNotificationBuilder(CHANNEL_ID, 993194054, "美信定位", "美信定位服务正在运行").build());
                    }
                })));


        actions.add(new DeveloperModeAction("停止定位", () -> {
            // Removes the shared listener and turns background mode off, undoing both steps of the
            // start action.
            LocationManager.Companion.getInstance().removeUpdates(locationChangeListener);
            LocationManager.Companion.getInstance().disableBackgroundLocation();
        }));

        // Requests one fix with the single-shot option. The shared listener logs it.
        actions.add(new DeveloperModeAction("单次定位", () -> LocationManager.Companion.getInstance().requestSingleUpdate(new LocationRequest.Options.Builder().setSingleShot2(true).build(), locationChangeListener)));

        actions.add(new DeveloperModeAction("定位地图", () -> activity.startActivity(new Intent(activity, MapActivity.class))));

        actions.add(new DeveloperModeAction("热更新测试", () -> {
            ToastUtils.showShort(activity,  "已经修复啦啦啦啦啦+1");
        }));
        // Asks the hotfix processor to roll back the applied patch.
        actions.add(new DeveloperModeAction("热更回退", () -> TinkerHotfixObject.INSTANCE.getHotfixProcessor().rollbackPatch()));

        // Gets one location fix first, then runs a POI search for a keyword around that latitude,
        // longitude and city code. The result list is shown as JSON in a toast, and the search is
        // tied to the activity's lifecycle.
        actions.add(new DeveloperModeAction("搜索POI", () -> LocationManager.Companion.getInstance().requestSingleUpdate(new LocationRequest.Options.Builder().setSingleShot2(true).build(), location -> {
            LocationManager.Companion.getInstance().poiSearch(activity, "美食", 10, 0, location.getLatitude(), location.getLongitude(), location.getCityCode(), (poiItemList, i) -> {
                ToastUtils.showShort(activity, new Gson().toJson(poiItemList));
            }, activity.getLifecycle());
        })));

        return actions;
    }

    /**
     * Shows a fixed toast. The TinkerId action calls it before reading the manifest value.
     */
    public static void showTinkerResultToast() {
        ToastUtils.showShort(CommonApplication.getApp(), "This is tinker result fix#13");
    }

    /**
     * 获取钱包的url
     */
    public static String getWalletHost(){
        // Returns the host saved by createWalletHostView, or HostConfig.defaultWalletHost() when
        // none has been stored.
        return ConfigBean.getInstance().get(WALLET_HOST_CONFIG_KEY, HostConfig.defaultWalletHost(), true);
    }

    /**
     * 判断用户是否是开发者
     */
    public static boolean isDeveloper(){
        // A null or empty uid returns false without searching the list. Otherwise the uid must
        // match a whitelist entry exactly: "devuser01" gives true, "DevUser01" gives false.
        return !TextUtils.isEmpty(CommonApplication.getApp().getLastUid()) && DEVELOPER_USERS.contains(CommonApplication.getApp().getLastUid());
    }

    /**
     * 上传日志时附带的tag
     * */
    public static String buildUploadTag() {
        // Produces JSON such as {"username":…,"applicationId":…}. A HashMap is used, so the key
        // order in the output is not fixed.
        Map<String, String> tag = new HashMap<>();
        tag.put("username", MucSdk.getInstance().lastAccount());
        tag.put("applicationId", CommonApplication.getApp().getPackageName());
        return new Gson().toJson(tag);
    }
    /**
     * Toggled by the "crazy send img" action. It starts false and is not persisted, so it resets
     * when the process restarts.
     */
    public static boolean crazySendImg = false;
}
